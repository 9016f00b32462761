/*
 * Logs the outcome of USB permission requests sent under UsbDeviceFinder's permission action; it
 * stores nothing and ignores every other action.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;

public class UsbPermissionReceiver extends BroadcastReceiver {

    public final UsbDeviceFinder owner;

    public UsbPermissionReceiver(UsbDeviceFinder owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (UsbDeviceFinder.PERMISSION_ACTION.equals(action)) {
            // Handling is serialized on this receiver instance.
            synchronized (this) {
                UsbDevice usbDevice = intent.getParcelableExtra("device");
                // A missing "permission" extra defaults to false and is logged as denied; the
                // denied message is written even when no device extra is present.
                if (intent.getBooleanExtra("permission", false)) {
                    if (usbDevice != null) {
                        SdkLog.info("usbpermission granted for device " + usbDevice);
                    }
                } else {
                    SdkLog.info("usbpermission denied for device " + usbDevice);
                }
            }
        }
    }
}
