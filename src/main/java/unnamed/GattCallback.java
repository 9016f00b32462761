/*
 * Handles GATT events for a BleTransport, reading and writing its state through static accessors.
 * A connection starts service discovery. Discovery looks up the configured service and picks out
 * its write and notify characteristics. Notifications append incoming bytes to the transport's
 * shared receive buffer. The state moves among CONNECTED, DISCONNECTED and CONNECTFAIL as these
 * callbacks set it, and in receiver mode each accepted notification clears the quit flag and
 * dispatches a notice to the transport.
 */
package unnamed;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

public class GattCallback extends BluetoothGattCallback {
    public final com.dspread.xnpos.BleTransport manager;

    public GattCallback(com.dspread.xnpos.BleTransport manager) {
        this.manager = manager;
    }

    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();
        int length = value.length;
        // A notification is copied only if it fits in the space left; one that would pass
        // BUFFER_SIZE is dropped whole, not split, and the buffer length stays unchanged.
        if (com.dspread.xnpos.BleTransport.getBufferLength(manager) + length <= com.dspread.xnpos.BleTransport.BUFFER_SIZE) {
            System.arraycopy(value, 0, com.dspread.xnpos.BleTransport.getBuffer(manager), com.dspread.xnpos.BleTransport.getBufferLength(manager), length);
            com.dspread.xnpos.BleTransport current = manager;
            com.dspread.xnpos.BleTransport.setBufferLength(current, com.dspread.xnpos.BleTransport.getBufferLength(current) + length);
            // This separate copy holds just this notification's bytes for the debug log.
            byte[] chunk = new byte[length];
            System.arraycopy(value, 0, chunk, 0, length);
            SdkLog.debug("MESSAGE_READ>>" + length + ", " + PosPacketUtil.bytesToHex(chunk));
            // Only in receiver mode is the transport notified; otherwise the bytes just accumulate
            // in the buffer.
            if (manager.isReceiverMode()) {
                manager.setQuit(false);
                com.dspread.xnpos.BleTransport.dispatchNotice(manager);
            }
        }
    }

    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
    }

    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            com.dspread.xnpos.BleTransport.setState(manager, com.dspread.xnpos.BleTransport.GattState.ACTION_GATT_CONNECTED);
            // CONNECTED is set before discovery finishes. The discovery result arrives later in
            // onServicesDiscovered, which sets CONNECTED again only if both characteristics are
            // found.
            com.dspread.xnpos.BleTransport.getGatt(manager).discoverServices();
            Log.i("VPosBluetoothBLE", "Connected to GATT server.");
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            com.dspread.xnpos.BleTransport.setState(manager, com.dspread.xnpos.BleTransport.GattState.ACTION_GATT_DISCONNECTED);
            manager.qposService.Fa();
            Log.i("VPosBluetoothBLE", "Disconnected from GATT server.");
        }
    }

    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Log.i("AAAAA", "onServicesDiscovered");
            for (BluetoothGattService bluetoothGattService : com.dspread.xnpos.BleTransport.getGatt(manager).getServices()) {
                // UUIDs are compared as strings, so the configured values must match UUID.toString
                // output, which is lowercase with hyphens.
                if (bluetoothGattService.getUuid().toString().equals(com.dspread.xnpos.BleTransport.getServiceUuid(manager))) {
                    Log.i("AAAAA", "service_uuid");
                    boolean notifyFound = false;
                    boolean writeFound = false;
                    for (BluetoothGattCharacteristic bluetoothGattCharacteristic : bluetoothGattService.getCharacteristics()) {
                        if (bluetoothGattCharacteristic.getUuid().toString().equals(com.dspread.xnpos.BleTransport.getWriteUuid(manager))) {
                            Log.i("AAAAA", "write_uuid");
                            com.dspread.xnpos.BleTransport.setWriteCharacteristic(manager, bluetoothGattCharacteristic);
                            writeFound = true;
                        }
                        if (bluetoothGattCharacteristic.getUuid().toString().equals(com.dspread.xnpos.BleTransport.getNotifyUuid(manager))) {
                            Log.i("AAAAA", "notify_uuid");
                            com.dspread.xnpos.BleTransport.getGatt(manager).setCharacteristicNotification(bluetoothGattCharacteristic, true);
                            notifyFound = true;
                        }
                    }
                    // The method returns after the first service whose UUID matches, whether or
                    // not both characteristics were found, so later services are never checked. If
                    // a characteristic is missing, the state stays as onConnectionStateChange set
                    // it.
                    if (notifyFound && writeFound) {
                        com.dspread.xnpos.BleTransport.setState(manager, com.dspread.xnpos.BleTransport.GattState.ACTION_GATT_CONNECTED);
                        return;
                    }
                    return;
                }
            }
            return;
        }
        // Any status other than GATT_SUCCESS logs the code and marks the connection as failed.
        Log.w("VPosBluetoothBLE", "onServicesDiscovered received: " + status);
        com.dspread.xnpos.BleTransport.setState(manager, com.dspread.xnpos.BleTransport.GattState.ACTION_GATT_CONNECTFAIL);
    }
}
