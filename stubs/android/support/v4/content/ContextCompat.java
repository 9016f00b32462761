package android.support.v4.content;

// Stand-in for the Android support library's ContextCompat (not on Maven Central): only the member the plugins call.

import android.content.Context;
import android.os.Process;

public class ContextCompat {
    /** PERMISSION_GRANTED or PERMISSION_DENIED for this process. */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
