package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Message;

import com.dspread.xnpos.bt2mode.dbridge4.DeviceInfo;

/**
 * Forwards each BLE scan result to the BluetoothBridge handler as message 8.
 */
public class DeviceScanCallback2 implements BluetoothAdapter.LeScanCallback {
    public final BluetoothBridge host;

    public DeviceScanCallback2(BluetoothBridge context) {
        this.host = context;
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // The registry returns the same DeviceInfo for a device seen again, so repeated scans
        // update one entry.
        DeviceInfo deviceInfo = DeviceRegistry.getInstance().getOrCreate(device);
        deviceInfo.setBleDevice(true);
        deviceInfo.setDirection(DeviceInfo.Direction.DIRECTION_FORWARD);
        Message message = BluetoothBridge.getHandler(host).obtainMessage(8);
        message.obj = deviceInfo;
        BluetoothBridge.getHandler(host).sendMessage(message);
    }
}
