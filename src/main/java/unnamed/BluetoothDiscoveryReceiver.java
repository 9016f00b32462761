/*
 * Turns system Bluetooth broadcasts into events on a BluetoothChannel. A found device is looked up
 * in BluetoothDeviceCache and reported as event 8. The end of discovery is reported as event 16.
 * Adapter on and off switch the channel's enabled flag and start or stop its connection listener.
 * An "exception" string from the intent extras, when present, is passed along with every event.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class BluetoothDiscoveryReceiver extends BroadcastReceiver {
    public final BluetoothChannel manager;

    public BluetoothDiscoveryReceiver(final BluetoothChannel manager) {
        this.manager=manager;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String exceptionAction = null;
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            exceptionAction = bundle.getString("exception");
        }

        if (action.equals(BluetoothDevice.ACTION_FOUND)) { //搜索某个设备
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            com.dspread.xnpos.bt2mode.dbridge.c newDevice= BluetoothDeviceCache.getInstance().findDevice(device);
            // While discovering, only a cached device whose c() is false is reported. When not
            // discovering, the next check reports the device anyway, including a null lookup
            // result.
            if (BluetoothChannel.isDiscovering(manager) && newDevice != null && !newDevice.c()){
                BluetoothChannel.notifyEvent(manager, 8, newDevice, exceptionAction);
            }
            if (!BluetoothChannel.isDiscovering(manager)) {
                BluetoothChannel.notifyEvent(manager, 8, newDevice, exceptionAction);
            }
        }
        if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) { // finished scan
            BluetoothChannel.notifyEvent(manager, 16, null, exceptionAction);
        }
        if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) { //BT state changed
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            if (state == BluetoothAdapter.STATE_ON) {
                BluetoothChannel.setBluetoothEnabled(manager, true);
                // Listening restarts on every STATE_ON and stops on STATE_OFF, so it follows the
                // adapter's state.
                BluetoothChannel.getConnectionListener(manager).startListening();
            }
            if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
                BluetoothChannel.setBluetoothEnabled(manager, false);
                if (BluetoothChannel.getConnectionListener(manager) != null) {
                    BluetoothChannel.getConnectionListener(manager).stopListening();
                }
            }
        }
    }
}
