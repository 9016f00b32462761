/*
 * Drops any current reader link and reconnects over Bluetooth to listener.bluetoothMACAddress;
 * does nothing when listener.pos is null.
 */
package unnamed;

import com.raltevan.sdk.qpos.listener.QPOSListener;

public class ConnectDeviceTask implements Runnable {

    public final QPOSListener listener;

    public ConnectDeviceTask(QPOSListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener.pos != null) {
            listener.pos.disconnect();
            listener.pos.connectBluetoothDevice(true, 25, 3, listener.bluetoothMACAddress);
        }
    }
}
