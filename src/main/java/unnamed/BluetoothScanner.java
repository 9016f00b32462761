/*
 * Runs Bluetooth classic discovery and tracks its state. start clears the found list and both
 * flags, registers a receiver for found-device and discovery-finished broadcasts, then starts
 * adapter discovery. cancel only sets a flag. The static accessors take a scanner and expose its
 * found list and flags; stopDiscovery ends adapter discovery and unregisters the receiver. The
 * listener and callback are static, so all scanners share them.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Bluetooth classic discovery for the two-mode transport: BluetoothScanReceiver collects the
 * named devices found and reports each one, and the end of the scan, to the listener and callback.
 */
public class BluetoothScanner {
    public interface ScanListener {
        void onDeviceFound(BluetoothDevice device);

        void onScanFinished();
    }

    public interface ScanCallback {
        void onDeviceDiscovered(BluetoothDevice device);

        void onDiscoveryFinished();
    }

    /**
     * Setting either one replaces the earlier value for every scanner.
     */
    private static ScanListener scanListener;
    private static ScanCallback scanCallback;

    private final Context context;
    private final List<BluetoothDevice> foundDevices = new ArrayList<BluetoothDevice>();
    private BluetoothScanReceiver receiver;
    private boolean cancelled;
    private boolean notified;

    public BluetoothScanner(Context context) {
        this.context = context;
    }

    public static void setScanListener(ScanListener listener) {
        scanListener = listener;
    }

    public static void setScanCallback(ScanCallback callback) {
        scanCallback = callback;
    }

    /** Starts discovery; a broadcast after timeoutSeconds ends it. */
    public void start(long timeoutSeconds) {
        // Reset first, so devices and flags left over from an earlier scan don't carry into this
        // one.
        foundDevices.clear();
        cancelled = false;
        notified = false;
        receiver = new BluetoothScanReceiver(this, System.currentTimeMillis(), timeoutSeconds);
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // The receiver is registered before discovery starts, so no broadcast from this scan is
        // missed.
        context.registerReceiver(receiver, filter);
        BluetoothAdapter.getDefaultAdapter().startDiscovery();
    }

    /** Ends the scan at the next broadcast. */
    public void cancel() {
        // Discovery keeps running and the receiver stays registered until stopDiscovery is called.
        cancelled = true;
    }

    public static ScanListener getScanListener() {
        return scanListener;
    }

    public static ScanCallback getScanCallback() {
        return scanCallback;
    }

    public static List<BluetoothDevice> getFoundDevices(BluetoothScanner scanner) {
        return scanner.foundDevices;
    }

    public static boolean isCancelled(BluetoothScanner scanner) {
        return scanner.cancelled;
    }

    public static void setNotified(BluetoothScanner scanner, boolean notified) {
        scanner.notified = notified;
    }

    public static void stopDiscovery(BluetoothScanner scanner) {
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        // The null check makes a repeated call skip unregisterReceiver, which throws
        // IllegalArgumentException for a receiver that is no longer registered.
        if (scanner.receiver != null) {
            scanner.context.unregisterReceiver(scanner.receiver);
            scanner.receiver = null;
        }
    }
}
