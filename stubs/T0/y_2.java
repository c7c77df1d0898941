// Stand-in for androidx.work.Logger (R8 name T0.y), logging to logcat from Log.INFO up.
package T0;

import android.util.Log;

public class y_2 {
    private static final int MAX_TAG_LENGTH = 23;
    private static y_2 instance;

    private final int minimumLevel;

    y_2(int minimumLevel) {
        this.minimumLevel = minimumLevel;
    }

    /** The process-wide logger. */
    public static synchronized y_2 d() {
        if (instance == null) {
            instance = new y_2(Log.INFO);
        }
        return instance;
    }

    /** "WM-" plus the tag, cut to logcat's 23 characters. */
    public static String tagWithPrefix(String tag) {
        String prefixed = "WM-" + tag;
        return prefixed.length() <= MAX_TAG_LENGTH ? prefixed : prefixed.substring(0, MAX_TAG_LENGTH);
    }

    /** Logs a warning. */
    public void g(String tag, String message) {
        if (minimumLevel <= Log.WARN) {
            Log.w(tag, message);
        }
    }
}
