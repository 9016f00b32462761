/*
 * Shows a long toast with the given message, but only while the static enabled flag is set, and
 * the flag starts false.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static boolean	enabled	= false;

	public static void showToast(Context context, String message) {
		if (enabled) {
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		}
	}

}
