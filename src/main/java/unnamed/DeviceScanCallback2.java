package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Message;

import com.dspread.xnpos.bt2mode.dbridge.c;

/**
 * Forwards each BLE scan result to the BluetoothChannel handler as message 8.
 */
public class DeviceScanCallback2 implements BluetoothAdapter.LeScanCallback {
    public final BluetoothChannel host;

    public DeviceScanCallback2(BluetoothChannel context) {
        this.host = context;
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // The cache returns the same device for a device seen again, so repeated scans
        // update one entry.
        c deviceInfo = BluetoothDeviceCache.getInstance().findDevice(device);
        deviceInfo.setBleDevice(true);
        deviceInfo.setDirection(c.Direction.DIRECTION_FORWARD);
        Message message = BluetoothChannel.getHandler(host).obtainMessage(8);
        message.obj = deviceInfo;
        BluetoothChannel.getHandler(host).sendMessage(message);
    }
}
