package android.support.v4.app;

// Stand-in for the Android support library's ActivityCompat (not on Maven Central): only the members the plugins call.

import android.app.Activity;
import android.os.Build;
import android.support.v4.content.ContextCompat;

public class ActivityCompat extends ContextCompat {
    /**
     * Asks the user for the permissions; the answer goes to the activity's onRequestPermissionsResult.
     * Before Android 6 permissions are granted at install, so there is nothing to ask.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= 23) {
            activity.requestPermissions(permissions, requestCode);
        }
    }
}
