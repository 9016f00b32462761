/*
 * Two helpers: a blank check that treats null and whitespace-only text as empty, and a fixed debug
 * log line under the tag "Utils".
 */
package com.fingpay.microatmsdk.utils;

import android.util.Log;

/**
 * The micro-ATM SDK's helpers: only the members garteto and the SDK's screens call.
 */
public final class Utils {
    public static boolean isNotEmpty(String text) {
        return text != null && text.trim().length() > 0;
    }

    public static void logDebug() {
        Log.d("Utils", "logDebug");
    }
}
