package com.draralix.mychess.util;

/**
 * The app's log, written to android.util.Log under one tag unless a tag is given.
 */
public class Log {
    private static final String TAG = "MyChess";

    public static void i(String msg) {
        android.util.Log.i(TAG, msg);
    }

    public static void d(String msg) {
        android.util.Log.d(TAG, msg);
    }

    public static void e(String msg) {
        android.util.Log.e(TAG, msg);
    }

    /**
     * Writes under the given tag instead of "MyChess".
     */
    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
