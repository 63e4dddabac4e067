package io.tm.kids.stream.common;

import android.util.Log;

/**
 * Log lines under the app's tag, or the caller's.
 */
public class LogUtil {
    private static final String TAG = "KidsStream";

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg == null ? "null" : msg);
    }

    public static void log(String tag, Throwable t) {
        Log.e(tag, t == null ? "null" : t.getMessage(), t);
    }
}
