package jp.quavalor.popinfo.sdk.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * The SDK's logger, writing to android.util.Log under one tag.
 */
public final class PLog {
    public static final String TAG = "Popinfo";

    private PLog() {
    }

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void i(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void v(String message) {
        Log.v(TAG, String.valueOf(message));
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void e(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }

    /**
     * Warnings about the SDK's own state, written only when the app is debuggable.
     */
    public static final class Internal {
        private Internal() {
        }

        public static void w(Context context, String message) {
            if (isDebuggable(context)) {
                Log.w(TAG, "[internal] " + message);
            }
        }
    }

    /**
     * Records a call refused because privacy control is still pending.
     */
    public static final class Privacy {
        private Privacy() {
        }

        public static void logBlocked(Context context, String where) {
            Log.w(TAG, "<PRIVACY_CONTROL> blocked while pending: " + where + contextName(context));
        }
    }

    /**
     * Logs a message together with the component it came from.
     */
    public static final class ContextLogger {
        private ContextLogger() {
        }

        public static void log(Context context, String message) {
            Log.i(TAG, message + contextName(context));
        }
    }

    private static String contextName(Context context) {
        return context == null ? "" : " (" + context.getClass().getSimpleName() + ")";
    }

    private static boolean isDebuggable(Context context) {
        if (context == null) {
            return false;
        }
        ApplicationInfo info = context.getApplicationInfo();
        return info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
