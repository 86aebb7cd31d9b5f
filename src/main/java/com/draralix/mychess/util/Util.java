package com.draralix.mychess.util;

import android.content.Context;

/**
 * Holds the application context, set once when the game screen starts.
 */
public class Util {
    /**
     * Null until init has run.
     */
    public static Context context;

    public static void init(Context applicationContext) {
        context = applicationContext;
    }
}
