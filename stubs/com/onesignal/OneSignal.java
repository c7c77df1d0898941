// Stand-in for com.onesignal.OneSignal: keeps whether it was started and whether push is disabled.
package com.onesignal;

import android.content.Context;

public final class OneSignal {
    private static Context appContext;
    private static boolean pushDisabled;

    private OneSignal() {
    }

    public static synchronized void initWithContext(Context context) {
        Context application = context.getApplicationContext();
        appContext = application != null ? application : context;
    }

    public static synchronized void disablePush(boolean disable) {
        // Only records the flag; OneSignal's SDK also syncs the subscription change.
        pushDisabled = disable;
    }

    public static synchronized boolean isStarted() {
        return appContext != null;
    }

    public static synchronized boolean isPushDisabled() {
        return pushDisabled;
    }
}
