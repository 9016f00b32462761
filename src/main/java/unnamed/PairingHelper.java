/*
 * createBond returns the platform's answer unchanged; in removeBond any exception, including a
 * missing method or a null result failing to unbox, is logged and turns into false.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;

/**
 * Bonding with the reader. removeBond is hidden from apps, so it is reached by reflection.
 */
public class PairingHelper {

    public static boolean createBond(BluetoothDevice device) {
        return device.createBond();
    }

    public static boolean removeBond(BluetoothDevice device) {
        try {
            return (Boolean) BluetoothDevice.class.getMethod("removeBond").invoke(device);
        } catch (Exception e) {
            SdkLog.logException(e);
            return false;
        }
    }
}
