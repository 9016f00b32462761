package unnamed;

import android.bluetooth.BluetoothDevice;

import com.dspread.xnpos.QPOSService;

/**
 * When run, delivers the found device to service.qposServiceListener.onDeviceFound. qposServiceListener is checked at run time, and a
 * null qposServiceListener drops the event.
 */
public class DeviceFoundTask implements Runnable {
    public final BluetoothDevice bluetoothDevice;

    public final QPOSService service;

    public DeviceFoundTask(QPOSService service, BluetoothDevice device) {
        this.service = service;
        this.bluetoothDevice = device;

    }

    public void run() {
        if (this.service.qposServiceListener != null)
            this.service.qposServiceListener.onDeviceFound(this.bluetoothDevice);
    }
}
