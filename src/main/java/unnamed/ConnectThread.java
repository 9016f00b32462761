package unnamed;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.dspread.xnpos.bluetoothUtil.d;

import java.util.UUID;

/**
 * Opens the RFCOMM (serial port profile) socket to the reader and records the outcome in the
 * shared link state; the transports then read the socket from the static field.
 */
public class ConnectThread extends Thread {
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public static BluetoothSocket socket;

    private final BluetoothDevice device;

    public ConnectThread(BluetoothDevice device) {
        this.device = device;
    }

    @Override
    public void run() {
        try {
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            d.a(d.a.CONNECTED);
        } catch (Exception e) {
            SdkLog.logException(e);
            d.a(d.a.CONNECTED_FAIL);
        }
    }
}
