// Stand-in for com.google.firebase.FirebaseApp (readable name web.TopWebFragment): the default app, bound to the application context at process start.
package web;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;

public final class TopWebFragment {
    private static TopWebFragment defaultApp;

    private final Context applicationContext;

    private TopWebFragment(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static synchronized TopWebFragment initializeApp(Context context) {
        if (defaultApp == null) {
            Context appContext = context.getApplicationContext();
            defaultApp = new TopWebFragment(appContext != null ? appContext : context);
        }
        return defaultApp;
    }

    public static synchronized TopWebFragment getDefaultApp() {
        if (defaultApp == null) {
            Application application = ActivityThread.currentApplication();
            if (application == null) {
                throw new IllegalStateException("Default FirebaseApp is not initialized in this process. "
                        + "Make sure to call FirebaseApp.initializeApp(Context) first.");
            }
            initializeApp(application);
        }
        return defaultApp;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
