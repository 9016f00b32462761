package unnamed;

import android.bluetooth.BluetoothDevice;

import com.dspread.xnpos.QPOSService;

/**
 * When run, delivers the found device to service.u.onDeviceFound. u is checked at run time, and a
 * null u drops the event.
 */
public class DeviceFoundTask implements Runnable {
    public final BluetoothDevice bluetoothDevice;

    public final QPOSService service;

    public DeviceFoundTask(QPOSService service, BluetoothDevice device) {
        this.service = service;
        this.bluetoothDevice = device;

    }

    public void run() {
        if (this.service.u != null)
            this.service.u.onDeviceFound(this.bluetoothDevice);
    }
}
