package unnamed;

import android.bluetooth.BluetoothDevice;

import com.dspread.xnpos.bt2mode.dbridge.c;

import java.util.HashMap;
import java.util.Map;

/**
 * The bridge's devices by address, so every part of it sees one object per remote device.
 */
public class BluetoothDeviceCache {
    private static final BluetoothDeviceCache instance = new BluetoothDeviceCache();
    private final Map<String, c> devices = new HashMap<String, c>();

    public static BluetoothDeviceCache getInstance() {
        return instance;
    }

    public synchronized c findDevice(BluetoothDevice device) {
        if (device == null) {
            return null;
        }
        c known = devices.get(device.getAddress());
        if (known == null) {
            known = new c(device);
            devices.put(device.getAddress(), known);
        }
        return known;
    }
}
