/*
 * Forwards BLE GATT callbacks to a BleController.GattOwner, acting only when the callback's gatt
 * equals the owner's current one. Characteristic changes and successful reads both go to
 * handleCharacteristic, and successful service discovery goes to handleServices. On connect it
 * registers the device with the controller's registry and calls onConnected. On disconnect it
 * calls onDisconnected. In both cases it also posts message 1 or 2, carrying the owner's
 * connectState, when the owner has a handler.
 */
package unnamed;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Message;

public class GattCallbackHandler extends BluetoothGattCallback {
    public final BleController.GattOwner owner;

    public GattCallbackHandler(BleController.GattOwner owner) {
        this.owner = owner;
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (gatt.equals(BleController.GattOwner.getGatt(owner))) {
            owner.handleCharacteristic(characteristic);
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (gatt.equals(BleController.GattOwner.getGatt(owner))) {
            // Failed reads are dropped without a log entry.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                owner.handleCharacteristic(characteristic);
            }
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        BluetoothBridge.log("onConnectionStateChange:" + newState);
        if (gatt.equals(BleController.GattOwner.getGatt(owner)) && newState == BluetoothGatt.STATE_CONNECTED) {
            // The device is registered before onConnected runs, so the owner's connect handling
            // already finds it in the registry.
            BleController.getDeviceRegistry(BleController.GattOwner.getController(owner)).register(BleController.GattOwner.getDevice(owner));
            owner.onConnected();
            com.dspread.xnpos.bt2mode.dbridge4.c connectState = owner.connectState;
            // With no handler, no message is posted, but onConnected has already run.
            if (BleController.GattOwner.getHandler(owner) != null) {
                Message message = BleController.GattOwner.getHandler(owner).obtainMessage(1);
                message.obj = connectState;
                connectState.a(true);
                BleController.GattOwner.getHandler(owner).sendMessage(message);
            }
        } else if (gatt.equals(BleController.GattOwner.getGatt(owner)) && newState == BluetoothGatt.STATE_DISCONNECTED) {
            if (BleController.GattOwner.getHandler(owner) != null) {
                Message message = BleController.GattOwner.getHandler(owner).obtainMessage(2);
                com.dspread.xnpos.bt2mode.dbridge4.c connectState = owner.connectState;
                message.obj = connectState;
                connectState.a(false);
                BleController.GattOwner.getHandler(owner).sendMessage(message);
            }
            // This runs whether or not a handler exists, after any message has been posted.
            owner.onDisconnected();
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (gatt.equals(BleController.GattOwner.getGatt(owner)) && status == BluetoothGatt.GATT_SUCCESS) {
            owner.handleServices(owner.getServices());
        } else {
            BluetoothBridge.log("onGattServicesDiscoveredFailed");
        }
    }
}
