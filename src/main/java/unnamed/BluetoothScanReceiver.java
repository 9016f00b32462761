/*
 * Handles Bluetooth discovery broadcasts for one BluetoothScanner: it records newly found devices
 * in that scanner's found list and forwards events to the static scan listener and scan callback
 * when those are set. Each broadcast first checks whether the scan has run past timeoutSeconds or
 * was cancelled, stopping discovery in either case. Only then does it dispatch on the action, so a
 * device-found broadcast is still processed on the same call that detects the timeout.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class BluetoothScanReceiver extends BroadcastReceiver {

    public final BluetoothScanner owner;
    public final long startTime;
    public final long timeoutSeconds;

    public BluetoothScanReceiver(BluetoothScanner owner, long startTime, long timeoutSeconds) {
        this.owner = owner;
        this.startTime = startTime;
        this.timeoutSeconds = timeoutSeconds;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Elapsed time is truncated to whole seconds before the comparison, so with timeoutSeconds
        // = 30 the timeout first fires once 31000 ms have passed (30999 / 1000 = 30 is not
        // greater).
        if ((System.currentTimeMillis() - startTime) / 1000 > timeoutSeconds) {
            BluetoothScanner.stopDiscovery(owner);SdkLog.debug("--------时间结束");
            if (BluetoothScanner.getScanListener() != null) {
                BluetoothScanner.getScanListener().onScanFinished();
            }
            if (BluetoothScanner.getScanCallback() != null) {
                BluetoothScanner.setNotified(owner, true);
                BluetoothScanner.getScanCallback().onDiscoveryFinished();
            }
        } else if (BluetoothScanner.isCancelled(owner)) {
            BluetoothScanner.stopDiscovery(owner);
            if (BluetoothScanner.getScanListener() != null) {
                BluetoothScanner.getScanListener().onScanFinished();
            }
            // On cancel the notified flag is set but no callback method is invoked, unlike the
            // timeout and discovery-finished paths.
            if (BluetoothScanner.getScanCallback() != null) {
                BluetoothScanner.setNotified(owner, true);
            }
        }
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            BluetoothDevice bluetoothDevice = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            boolean isContained = false;
            // Duplicates are detected by matching the hardware address against devices already
            // recorded for this owner.
            for (BluetoothDevice prev : (List<BluetoothDevice>) BluetoothScanner.getFoundDevices(owner)) {
                if (prev.getAddress().equals(bluetoothDevice.getAddress())) {
                    isContained = true;
                    break;
                } else if (prev.getName() == null) {
                    isContained = true;
                }
            }
            if (!isContained) {
                // Only devices with a non-empty name are stored, but the listener and callback are
                // told about every device that passes the duplicate check, named or not.
                if (bluetoothDevice.getName() != null && bluetoothDevice.getName().length() > 0 && !bluetoothDevice.getName().equals("")) {
                    BluetoothScanner.getFoundDevices(owner).add(bluetoothDevice);
                }
                if (BluetoothScanner.getScanListener() != null) {
                    BluetoothScanner.getScanListener().onDeviceFound(bluetoothDevice);
                }
                if (BluetoothScanner.getScanCallback() != null) {
                    BluetoothScanner.setNotified(owner, true);
                    BluetoothScanner.getScanCallback().onDeviceDiscovered(bluetoothDevice);
                }
            }
        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            BluetoothScanner.stopDiscovery(owner);
            if (BluetoothScanner.getScanListener() != null) {
                BluetoothScanner.getScanListener().onScanFinished();
            }
            if (BluetoothScanner.getScanCallback() != null) {
                BluetoothScanner.setNotified(owner, true);
                BluetoothScanner.getScanCallback().onDiscoveryFinished();
            }
        }
    }
}
