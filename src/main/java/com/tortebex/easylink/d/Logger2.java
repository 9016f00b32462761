/*
 * Sends all client log lines to android.util.Log under the single tag EasyLink, split by level.
 */
package com.tortebex.easylink.d;

import android.util.Log;

/**
 * Log of the EasyLink client.
 */
public class Logger2 {
    private static final String TAG = "EasyLink";

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void debug(Exception e) {
        // Logs the exception with an empty message, so only its stack trace carries information.
        Log.d(TAG, "", e);
    }

    public static void debug(String message, Exception e) {
        Log.d(TAG, message, e);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
