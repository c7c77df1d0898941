package testsupport;

import android.app.Application;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

import jp.quavalor.popinfo.sdk.common.AppLifecycleTracker;
import jp.quavalor.popinfo.sdk.common.MetaDataReader;
import jp.quavalor.popinfo.sdk.common.PopinfoPrefs;
import server.PopinfoServer;
import web.TopWebFragment;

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
     * real process; each test runs in a new Application, so they are forgotten.
     */
    @Before
    @After
    public void forgetProcessCaches() {
        ReflectionHelpers.setStaticField(PopinfoPrefs.class, "preferences", null);
        ReflectionHelpers.setStaticField(PopinfoPrefs.class, "editor", null);
        ReflectionHelpers.setStaticField(MetaDataReader.class, "metaData", null);
        ReflectionHelpers.setStaticField(AppLifecycleTracker.class, "instance", null);
        ReflectionHelpers.setStaticField(TopWebFragment.class, "defaultApp", null);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Lets background work finish and the main looper run what it posted, until the condition holds. */
    protected static void waitFor(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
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
}
