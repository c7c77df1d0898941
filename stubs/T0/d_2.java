// Stand-in for androidx.work.Constraints (R8 name T0.d).
package T0;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import app.work.ContentUriTrigger;

/**
 * When work may run. The network type is NetworkType in R8's unboxed form (ordinal + 1):
 * 1 NOT_REQUIRED, 2 CONNECTED (the two the code asks for).
 */
public final class d_2 {
    public static final int NOT_REQUIRED = 1;
    public static final int CONNECTED = 2;

    public static final d_2 NONE = new d_2(new d1.f_2(null), NOT_REQUIRED, false, false, false, false, -1L, -1L,
            Collections.<ContentUriTrigger>emptySet());

    public final d1.f_2 requiredNetworkRequestCompat;
    public final int requiredNetworkType;
    public final boolean requiresCharging;
    public final boolean requiresDeviceIdle;
    public final boolean requiresBatteryNotLow;
    public final boolean requiresStorageNotLow;
    public final long contentTriggerUpdateDelayMillis;
    public final long contentTriggerMaxDelayMillis;
    public final Set<ContentUriTrigger> contentUriTriggers;

    public d_2(d1.f_2 requiredNetworkRequestCompat, int requiredNetworkType, boolean requiresCharging,
               boolean requiresDeviceIdle, boolean requiresBatteryNotLow, boolean requiresStorageNotLow,
               long contentTriggerUpdateDelayMillis, long contentTriggerMaxDelayMillis,
               Set<ContentUriTrigger> contentUriTriggers) {
        this.requiredNetworkRequestCompat = requiredNetworkRequestCompat;
        this.requiredNetworkType = requiredNetworkType;
        this.requiresCharging = requiresCharging;
        this.requiresDeviceIdle = requiresDeviceIdle;
        this.requiresBatteryNotLow = requiresBatteryNotLow;
        this.requiresStorageNotLow = requiresStorageNotLow;
        this.contentTriggerUpdateDelayMillis = contentTriggerUpdateDelayMillis;
        this.contentTriggerMaxDelayMillis = contentTriggerMaxDelayMillis;
        this.contentUriTriggers = Collections.unmodifiableSet(new LinkedHashSet<>(contentUriTriggers));
    }

    /** Whether the device's current network meets the network requirement. */
    public boolean isNetworkSatisfied(Context context) {
        if (requiredNetworkType == NOT_REQUIRED && requiredNetworkRequestCompat.a == null) {
            return true;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
