package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.impl.WorkManagerImpl;

import com.google.firebase.FirebaseApp;

import org.json.JSONException;
import org.json.JSONObject;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import jp.quavalor.popinfo.sdk.callback.PopinfoAsyncCallback;
import jp.quavalor.popinfo.sdk.common.AppLifecycleTracker;
import jp.quavalor.popinfo.sdk.common.MetaDataReader;
import jp.quavalor.popinfo.sdk.common.PopinfoPrefs;
import jp.velvoto.android.MyFirebaseMessagingService;
import server.PopinfoServer;

/**
 * Runs each test in the app as Robolectric starts it (MyApp from the manifest), with the Popinfo
 * server stand-in listening where the manifest's POPINFO_SERVER_BASE_URL points.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static PopinfoServer server;

    @BeforeClass
    public static void startServer() throws IOException, InterruptedException {
        // Test runs on one machine share the manifest's port: wait while another run holds it.
        long end = System.currentTimeMillis() + 600000;
        while (true) {
            try {
                server = new PopinfoServer().start(PopinfoServer.DEFAULT_PORT);
                return;
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * The SDK and the FirebaseApp stand-in keep what they first opened in static fields, as in a
     * real process; each test runs in a new Application, so they are forgotten after each test
     * (before it, MyApp has already registered its lifecycle tracker).
     */
    private static void forgetProcessCaches() {
        ReflectionHelpers.setStaticField(PopinfoPrefs.class, "preferences", null);
        ReflectionHelpers.setStaticField(PopinfoPrefs.class, "editor", null);
        ReflectionHelpers.setStaticField(MetaDataReader.class, "metaData", null);
        ReflectionHelpers.setStaticField(AppLifecycleTracker.class, "instance", null);
        ReflectionHelpers.setStaticField(FirebaseApp.class, "defaultApp", null);
    }

    /**
     * The test's AsyncTasks and running work finish before its caches are forgotten, so none of
     * them writes into the next test's app; the work still waiting is cancelled. What the main
     * looper runs meanwhile may start more AsyncTasks: they are waited for too.
     */
    @After
    public void finishBackgroundWork() {
        WorkManagerImpl workManager = WorkManagerImpl.getInstance(app());
        waitFor(() -> {
            CountDownLatch tasks = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(tasks::countDown);
            try {
                tasks.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            synchronized (workManager) {
                return shadowOf(Looper.getMainLooper()).isIdle() && workManager.works.values().stream()
                        .noneMatch(work -> work.spec.state == WorkInfo.State.RUNNING);
            }
        });
        workManager.shutdown();
        forgetProcessCaches();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Lets background work finish and the main looper run what it posted, until the condition holds. */
    protected static void waitFor(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the app's start has registered this device with the server; its popinfo id. */
    protected static String registered() {
        waitFor(() -> PopinfoPrefs.isRegistrationSynced(app()));
        return PopinfoPrefs.getPopinfoId(app());
    }

    protected static JSONObject fields(String... keyValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                json.put(keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
        return json;
    }

    /** Delivers a push as the messaging service receives it. */
    protected static void receive(Map<String, String> payload) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        for (Map.Entry<String, String> entry : payload.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    /** Calls an SDK method with a callback and waits for its answer. */
    protected static <T> T answer(Consumer<PopinfoAsyncCallback<T>> call) {
        AtomicReference<T> result = new AtomicReference<>();
        call.accept(new PopinfoAsyncCallback<T>() {
            @Override
            public void onResponse(T value) {
                result.set(value);
            }
        });
        waitFor(() -> result.get() != null);
        return result.get();
    }
}
