/*
 * BLE scan callback that adds each newly seen device to the BleTransport's device list and passes
 * it once to the QPOSService's a method; repeated scan results for a device already in the list
 * are ignored.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

public class DeviceScanCallback implements BluetoothAdapter.LeScanCallback {
    public final com.dspread.xnpos.BleTransport manager;

    public DeviceScanCallback(com.dspread.xnpos.BleTransport manager) {
        this.manager = manager;
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] record) {
        if (!com.dspread.xnpos.BleTransport.getDevices(manager).contains(device)) {
            com.dspread.xnpos.BleTransport.getDevices(manager).add(device);
            com.dspread.xnpos.BleTransport.getQposService(manager).a(device);
        }
    }
}
