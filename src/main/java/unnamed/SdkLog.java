/*
 * Static logging helpers that write to Android's log under the tag "POS_SDK" only while enabled is
 * true. The static initializer sets enabled to false, so every call stays silent until some caller
 * sets it. error and errorMessage behave identically, and logException writes only the exception's
 * toString, without a stack trace.
 */
package unnamed;

import android.util.Log;

public class SdkLog
{
    public static String TAG;
    /**
     * Checked on every call, so changing it takes effect for the next message without any restart.
     */
    public static Boolean enabled;
    static {
        SdkLog.TAG = "POS_SDK";
        SdkLog.enabled = false;
    }

    public static void debug(final String s) {
        if (SdkLog.enabled) {
            Log.d(SdkLog.TAG, s);
        }
    }

    public static void debugInt(final int n) {
        if (SdkLog.enabled) {
            Log.d(SdkLog.TAG, Integer.toString(n));
        }
    }

    public static void error(final String s) {
        if (SdkLog.enabled) {
            Log.e(SdkLog.TAG, s);
        }
    }

    public static void errorMessage(final String s) {
        if (SdkLog.enabled) {
            Log.e(SdkLog.TAG, s);
        }
    }

    public static void warn(final String s) {
        if (SdkLog.enabled) {
            Log.w(SdkLog.TAG, s);
        }
    }

    public static void info(final String s) {
        if (SdkLog.enabled) {
            Log.i(SdkLog.TAG, s);
        }
    }

    public static void logException(final Exception ex) {
        if (SdkLog.enabled) {
            Log.e(SdkLog.TAG, ex.toString());
        }
    }
}
