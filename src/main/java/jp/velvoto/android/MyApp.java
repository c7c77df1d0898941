/*
 * Application object holding process-wide state: a history of visited URLs, a list of levels, push
 * and opt-in flags, and LiveData values that observers can watch. attachBaseContext installs
 * MultiDex on VMs without native support before the rest of startup. onCreate initializes the
 * Popinfo SDK, then fetches the Firebase messaging token on Firebase's init executor and hands the
 * finished task to an ActionCallback. PopinfoCallback posts to pushReceived, so observers learn of
 * incoming pushes through it.
 */
package jp.velvoto.android;

import app.ui.ActionCallback;

import app.back.UrlStatus;

import kotlin.collections.CollectionsKt;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.multidex.MultiDex;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.GetTokenRunnable;
import com.google.firebase.messaging.NewTokenListener;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import jp.quavalor.popinfo.sdk.Popinfo;

public final class MyApp extends Application {
    public static final int NO_LEVEL = 0;
    public boolean popinfoReady;
    public boolean tokenRegistered;
    /**
     * Visit history in order; addUrl drops an entry equal to the one just before it.
     */
    public final ArrayList<String> urls = new ArrayList<>();
    /**
     * Starts false; PopinfoCallback posts true here when a push message arrives.
     */
    public final MutableLiveData pushReceived = new MutableLiveData(Boolean.FALSE);
    public final MutableLiveData pushOptIn = new MutableLiveData(Boolean.FALSE);
    public boolean informationEnabled;
    public boolean pushEnabled;
    public boolean optInDone;
    public boolean locationEnabled;
    public String currentUrl = "";
    public final MutableLiveData foregroundState = new MutableLiveData(Boolean.FALSE);
    public boolean inBackground;
    public String lastMessageUrl = "";
    public final MutableLiveData backgroundState = new MutableLiveData(Boolean.FALSE);
    public int messageCount = 1;
    /**
     * Integer levels, free of duplicates when filled through addLevel; kept in insertion order,
     * not sorted.
     */
    public final ArrayList levels = new ArrayList();
    public final ArrayList pendingItems = new ArrayList();

    /**
     * Linear scan that returns true as soon as an entry's url equals url. An empty list gives
     * false.
     */
    public static final boolean containsUrl(String url, List<UrlStatus> list) {
        Intrinsics.checkNotNullParameter(list, "urlList");
        Iterable iterable = list;
        // The empty check only short-circuits; the loop alone would give the same false for an
        // empty list.
        if (!(iterable instanceof Collection) || !((Collection) iterable).isEmpty()) {
            Iterator it = iterable.iterator();
            while (it.hasNext()) {
                if (Intrinsics.areEqual(((UrlStatus) it.next()).url, url)) {
                    return true;
                }
            }
        }
        return false;
    }

    public final void addUrl(String url) {
        Intrinsics.checkNotNullParameter(url, "url");
        // Only consecutive repeats are dropped: with [a, b], adding b leaves [a, b] while adding a
        // gives [a, b, a].
        if (this.urls.size() <= 0 || !Intrinsics.areEqual(CollectionsKt.last(this.urls), url)) {
            this.urls.add(url);
        }
    }

    @Override // android.content.ContextWrapper
    public final void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        Log.i("MultiDex", "Installing application");
        // VMs with native multidex load all dex files themselves, so the library install is
        // skipped.
        if (MultiDex.IS_VM_MULTIDEX_CAPABLE) {
            Log.i("MultiDex", "VM has multidex support, MultiDex support library is disabled.");
        } else {
            try {
                ApplicationInfo applicationInfo;
                try {
                    applicationInfo = getApplicationInfo();
                } catch (RuntimeException e) {
                    Log.w("MultiDex",
                            "Failure while trying to obtain ApplicationInfo from Context. Must be running in test mode. Skip patching.",
                            e);
                    // A null here leads to the early return below, skipping installation rather
                    // than failing.
                    applicationInfo = null;
                }
                if (applicationInfo == null) {
                    Log.i("MultiDex",
                            "No ApplicationInfo available, i.e. running on a test Context: MultiDex support library is disabled.");
                    return;
                }
                // Installs the secondary dex files from the APK at sourceDir; dataDir is the app's
                // data directory.
                MultiDex.doInstallation(this, new File(applicationInfo.sourceDir), new File(applicationInfo.dataDir));
            } catch (Exception e) {
                Log.e("MultiDex", "MultiDex installation failure", e);
                // Any install failure stops startup, since classes in the secondary dex files
                // could not be loaded.
                throw new RuntimeException("MultiDex installation failed (" + e.getMessage() + ").");
            }
            Log.i("MultiDex", "install done");
        }
    }

    /**
     * Returns the largest stored level strictly below bound, or null if there is none. With levels [3,
     * 7, 10], bound=10 gives 7 and bound=3 gives null.
     */
    public final Integer findLargestBelow(int bound) {
        ArrayList below = new ArrayList();
        for (Object level : this.levels) {
            if (((Number) level).intValue() < bound) {
                below.add(level);
            }
        }
        Iterator it = below.iterator();
        if (!it.hasNext()) {
            return null;
        }
        // A running maximum; compareTo on the Integer values keeps the larger, so the order of
        // levels does not matter.
        Comparable numValueOf = (Comparable) it.next();
        while (it.hasNext()) {
            Comparable next = (Comparable) it.next();
            if (numValueOf.compareTo(next) < 0) {
                numValueOf = next;
            }
        }
        return (Integer) numValueOf;
    }

    public final void addLevel(int level) {
        // contains uses equals on the boxed value, so a level already present is ignored.
        if (this.levels.contains(Integer.valueOf(level))) {
            return;
        }
        this.levels.add(Integer.valueOf(level));
    }

    public final void setForeground(boolean foreground) {
        // LiveData requires setValue on the main thread; other threads need postValue, as
        // PopinfoCallback uses.
        this.foregroundState.setValue(Boolean.valueOf(foreground));
    }

    public final void setBackground(boolean background) {
        this.backgroundState.setValue(Boolean.valueOf(background));
    }

    @Override // android.app.Application
    public final void onCreate() {
        super.onCreate();
        Popinfo.init(this);
        NewTokenListener newTokenListener = FirebaseMessaging.newTokenListener;
        FirebaseMessaging firebaseMessaging;
        synchronized (FirebaseMessaging.class) {
            firebaseMessaging = FirebaseMessaging.getInstance(FirebaseApp.getInstance());
        }
        firebaseMessaging.getClass();
        TaskCompletionSource taskCompletionSource = new TaskCompletionSource();
        // Token retrieval runs on the init executor, not the calling thread; the task completes
        // once GetTokenRunnable completes the source.
        firebaseMessaging.initExecutor.execute(new GetTokenRunnable(firebaseMessaging, 13, taskCompletionSource));
        // ActionCallback, given 5 and this application, is called when the token task finishes,
        // whether it succeeded or failed.
        taskCompletionSource.task.addOnCompleteListener(new ActionCallback(5, this));
    }
}
