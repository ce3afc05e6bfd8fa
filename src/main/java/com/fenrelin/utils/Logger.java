/*
 * Static pass-throughs to android.util.Log at error, info and debug levels; each runs the message
 * through String.valueOf, so a null message is logged as the text "null".
 */
package com.fenrelin.utils;

import android.util.Log;

/**
 * Forwards to android.util.Log. The one-argument forms use the tag "fenrelin".
 */
public class Logger {

    private static final String TAG = "fenrelin";

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
