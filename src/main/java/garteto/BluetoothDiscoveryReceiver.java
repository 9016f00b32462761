/*
 * Handles Bluetooth system broadcasts on behalf of a BlueManager, reading and changing that
 * manager's state through its static accessors. Found devices are dropped if their address is
 * already listed, optionally filtered by service UUID and then by name, and appended to the
 * manager's discovered list. Scan state 1 is reported after each addition and scan state 0 when
 * discovery finishes. An ACL disconnect of the recorded connected device is reported as connect
 * state 2, while bond, scan-mode, adapter-state and pairing broadcasts are only logged.
 */
package garteto;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.ParcelUuid;
import android.util.Log;

import java.util.Iterator;

public final class BluetoothDiscoveryReceiver extends BroadcastReceiver {
    private BlueManager manager = null;
    /**
     * Overwritten by each found, disconnect or bond broadcast and read only later in the same
     * onReceive call, so it carries nothing useful from one call to the next.
     */
    private BluetoothDevice discoveredDevice = null;

    public BluetoothDiscoveryReceiver(BlueManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.e("actionOnReceive", action);
        // Index into the device's UUID array for the filter loop below; it is used only in the
        // ACTION_FOUND branch.
        int i = 0;
        // Not chained with the next check, so a discovery-finished intent reports scan state 0 and
        // then falls through to the final else, which returns.
        if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
            BlueManager.getStateListener(this.manager).onScanState(0);
        }
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            this.discoveredDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // A device whose address is already in the discovered list is ignored, so repeated
            // ACTION_FOUND broadcasts for one address add it only once.
            if (!BlueUtil.containsAddress(this.discoveredDevice.getAddress(), BlueManager.getDiscoveredDevices(this.manager))) {
                BlueUtil.debug("BlueManager", DebugUtil.builder("Found Device>>>Name::").append(this.discoveredDevice.getName()).append(">>>Address::getAddress::").append(this.discoveredDevice.getAddress()).toString());
                boolean fFilterMatch = true;
                // With no UUID filter every found device passes this stage; with a filter, a
                // device whose getUuids() returns null is dropped at once.
                if (BlueManager.getUuidFilter(this.manager) != null) {
                    ParcelUuid[] deviceUuid = this.discoveredDevice.getUuids();
                    if (deviceUuid == null) {
                        return;
                    }
                    for (int i2 = 0; i2 < deviceUuid.length; i2++) {
                        BlueUtil.debug("BlueManager", "i::" + i2 + ">>>Uuid::" + deviceUuid[i2]);
                    }
                    // A match needs any advertised UUID to equal any filter string, ignoring case,
                    // and both loops stop at the first hit. Example: UUIDs [X, Y] and filter {y}:
                    // index 0 finds nothing, index 1 matches Y, and the outer loop breaks with the
                    // flag set.
                    fFilterMatch = false;
                    while (true) {
                        if (i >= deviceUuid.length) {
                            break;
                        }
                        String uuidEmbedded = deviceUuid[i].toString();
                        Iterator<String> iter = BlueManager.getUuidFilter(this.manager).iterator();
                        while (true) {
                            if (iter.hasNext()) {
                                if (uuidEmbedded.equalsIgnoreCase(iter.next())) {
                                    fFilterMatch = true;
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                        if (fFilterMatch) {
                            break;
                        }
                        i++;
                    }
                }
                BlueUtil.debug("BlueManager", "fFilterMatch::" + fFilterMatch);
                if (fFilterMatch) {
                    if (!BlueUtil.containsAddress(this.discoveredDevice.getAddress(), BlueManager.getDiscoveredDevices(this.manager))) {
                        BlueUtil.debug("BlueManager", "onDeviceDiscovered...");
                        String name = this.discoveredDevice.getName();
                        // A device without a name is listed under its address with the colons
                        // removed, so the six-byte address becomes a twelve-character string.
                        if (name == null) {
                            BlueUtil.logWarn("BlueManager", DebugUtil.builder("\u8bbe\u5907\u540d\u79f0\u4e3a\u7a7a...\u5730\u5740::").append(this.discoveredDevice.getAddress()).toString());
                            name = this.discoveredDevice.getAddress().replace(":", "");
                            BlueUtil.debug("BlueManager", "\u83b7\u5f97\u8bbe\u5907\u540d\u79f0::" + name);
                        }
                        DeviceInfo2 di = new DeviceInfo2(name, this.discoveredDevice.getAddress(), "");
                        // The name filter is applied to the substituted name too; a device that
                        // fails it is neither added nor reported.
                        if (BlueUtil.matchesNameFilter(di.name, BlueManager.getNameFilter(this.manager))) {
                            BlueManager.getDiscoveredDevices(this.manager).add(di);
                            // Scan state 1 is sent after every single addition, not once per scan.
                            BlueManager.getStateListener(this.manager).onScanState(1);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            }
            return;
        } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
            BlueUtil.debug("BlueManager", "\u84dd\u7259\u8fde\u63a5\u65ad\u5f00");
            // Disconnect is reported as connect state 2, and only for the connected device that is
            // recorded.
            this.discoveredDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // A disconnect from any other device, or one that arrives when no device is recorded,
            // is ignored.
            if (BlueManager.getConnectedDevice(this.manager) != null
                    && BlueManager.getConnectedDevice(this.manager).address.equals(this.discoveredDevice.getAddress())) {
                BlueManager.getStateListener(this.manager).onConnectState(2, BlueManager.getConnectedDevice(this.manager));
                return;
            }
            return;
        } else {
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                BlueUtil.debug("BlueManager", "ACTION_BOND_STATE_CHANGED\u3002\u3002\u3002");
                this.discoveredDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Each bond state is only logged.
                switch (this.discoveredDevice.getBondState()) {
                    case BluetoothDevice.BOND_NONE:
                        Log.i("BlueToothTestActivity", "\u53d6\u6d88\u914d\u5bf9");
                        return;
                    case BluetoothDevice.BOND_BONDING:
                        Log.i("BlueToothTestActivity", "\u6b63\u5728\u914d\u5bf9......");
                        return;
                    case BluetoothDevice.BOND_BONDED:
                        Log.i("BlueToothTestActivity", "\u5b8c\u6210\u914d\u5bf9");
                        Log.i("BlueToothTestActivity", "\u5b8c\u6210\u914d\u5bf9---\u8fde\u63a5\u8bbe\u5907----");
                        return;
                    default:
                        return;
                }
            } else if (BluetoothAdapter.ACTION_SCAN_MODE_CHANGED.equals(action)) {
                BlueUtil.debug("BlueManager", "ACTION_SCAN_MODE_CHANGED");
                return;
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // The adapter state is logged as 0 when the extra is absent.
                BlueUtil.debug("BlueManager", "ACTION_STATE_CHANGED>>>bleState::" + intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0));
                return;
            } else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
                BlueUtil.debug("BlueManager", "PAIRING_REQUEST...");
                // Integer.MIN_VALUE marks an intent that carries no pairing variant.
                int type = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, Integer.MIN_VALUE);
                Log.e("BlueManager", "type:" + type);
                // the pairing key itself is not written to the log
                Log.e("BlueManager", "pairingKey:***");
                return;
            } else {
                // Any other action is ignored.
                return;
            }
        }
    }
}
