package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class BluetoothDiscoveryReceiver extends BroadcastReceiver {
    public final BluetoothBridge manager;

    public BluetoothDiscoveryReceiver(final BluetoothBridge manager) {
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
            com.dspread.xnpos.bt2mode.dbridge4.c newDevice= DeviceRegistry.getInstance().getDevice(device);
            if (BluetoothBridge.isDiscovering(manager) && !newDevice.c()){
                BluetoothBridge.dispatchScanEvent(manager, 8, newDevice, exceptionAction);
            }
            if (!BluetoothBridge.isDiscovering(manager)) {
                BluetoothBridge.dispatchScanEvent(manager, 8, newDevice, exceptionAction);
            }
        }
        if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) { // finished scan
            BluetoothBridge.dispatchScanEvent(manager, 16, null, exceptionAction);
        }
        if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) { //BT state changed
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            if (state == BluetoothAdapter.STATE_ON) {
                BluetoothBridge.setEnabled(manager, true);
                BluetoothBridge.getConnectionListener(manager).startListening();
            }
            if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
                BluetoothBridge.setEnabled(manager, false);
                if (BluetoothBridge.getConnectionListener(manager) != null) {
                    BluetoothBridge.getConnectionListener(manager).stopListening();
                }
            }
        }
    }
}
