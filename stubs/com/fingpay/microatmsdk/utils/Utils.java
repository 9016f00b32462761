package com.fingpay.microatmsdk.utils;

import android.util.Log;

/**
 * Stand-in for the micro-ATM SDK's Utils (outside SDK, not in this project): only the members
 * garteto calls.
 */
public final class Utils {
    public static boolean isNotEmpty(String text) {
        return text != null && text.trim().length() > 0;
    }

    public static void logDebug() {
        Log.d("Utils", "logDebug");
    }
}
