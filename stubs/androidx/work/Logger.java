// Stand-in for androidx.work.Logger, logging to logcat from Log.INFO up.
package androidx.work;

import android.util.Log;

public class Logger {
    private static final int MAX_TAG_LENGTH = 23;
    private static Logger instance;

    private final int minimumLevel;

    Logger(int minimumLevel) {
        this.minimumLevel = minimumLevel;
    }

    /** The process-wide logger. */
    public static synchronized Logger get() {
        if (instance == null) {
            instance = new Logger(Log.INFO);
        }
        return instance;
    }

    /** "WM-" plus the tag, cut to logcat's 23 characters. */
    public static String tagWithPrefix(String tag) {
        String prefixed = "WM-" + tag;
        return prefixed.length() <= MAX_TAG_LENGTH ? prefixed : prefixed.substring(0, MAX_TAG_LENGTH);
    }

    /** Logs a warning. */
    public void warning(String tag, String message) {
        if (minimumLevel <= Log.WARN) {
            Log.w(tag, message);
        }
    }
}
