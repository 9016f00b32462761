package unnamed;

import android.bluetooth.BluetoothAdapter;

/**
 * Whether this phone has a Bluetooth adapter and whether it is on.
 */
public class DeviceSupport {

    public static boolean isSupported() {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    public static boolean isReady() {
        return isSupported() && BluetoothAdapter.getDefaultAdapter().isEnabled();
    }

    public static boolean isEnabledByDefault() {
        return isReady();
    }
}
