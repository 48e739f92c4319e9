/*
 * Static pass-throughs with no state or filtering, so tag, level and text reach the log exactly as
 * the caller gave them.
 */
package com.android.cloudgame.utils.log;

import android.util.Log;

/**
 * The project's logger: each call goes to android.util.Log at the same level.
 */
public final class ALogUtil {
    private ALogUtil() {
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * This overload lets Log append the throwable's stack trace to the message.
     */
    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
