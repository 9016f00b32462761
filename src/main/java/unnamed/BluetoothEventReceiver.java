/*
 * Routes Bluetooth system broadcasts to the owning BluetoothChannel. Device-found and
 * discovery-finished broadcasts become notifyEvent calls with codes 8 and 16, adapter on/off
 * changes update the channel's enabled flag and its state listener, and bond changes go to the
 * cached entry for that device.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dspread.xnpos.bt2mode.dbridge.c;

public class BluetoothEventReceiver extends BroadcastReceiver {
	/**
	 * The channel every event is forwarded to; it is fixed for the receiver's lifetime.
	 */
	public final BluetoothChannel manager;

	public BluetoothEventReceiver(BluetoothChannel btChannel) {
		this.manager = btChannel;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String exception = null;
		Bundle bundle = intent.getExtras();

		if (bundle != null) {
			// The optional "exception" extra is read from any broadcast's bundle, but only the
			// found and discovery-finished events pass it on; it stays null when there are no
			// extras.
			exception = bundle.getString("exception");
		}
		if (action.equals("android.bluetooth.device.action.FOUND")) {
			BluetoothDevice device = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
			// The raw BluetoothDevice is looked up in the shared BluetoothDeviceCache, and the
			// cached entry, possibly null, is what the channel receives.
			BluetoothChannel.notifyEvent(this.manager, 8, BluetoothDeviceCache.getInstance().findDevice(device), exception);
		}
		if (action.equals("android.bluetooth.adapter.action.DISCOVERY_FINISHED")) {
			BluetoothChannel.notifyEvent(this.manager, 16, null, exception);
		}
		if (action.equals("android.bluetooth.adapter.action.STATE_CHANGED")) {
			// Unlike the OFF branch, there is no null check on the listener here.
			if (intent.getIntExtra("android.bluetooth.adapter.extra.STATE", -1) == BluetoothAdapter.STATE_ON)
			{
				// The enabled flag is set before the listener is called, so a listener that reads
				// the channel already sees the new state.
				BluetoothChannel.setBluetoothEnabled(this.manager, true);
				BluetoothChannel.getStateListener(this.manager).onEnabled();
			}

			if (intent.getIntExtra("android.bluetooth.adapter.extra.STATE", -1) == BluetoothAdapter.STATE_OFF)
			{
				BluetoothChannel.setBluetoothEnabled(this.manager, false);
				if (BluetoothChannel.getStateListener(this.manager) != null)
					BluetoothChannel.getStateListener(this.manager).onDisabled();
			}
		}
		// A bond change for a device the cache does not hold is ignored.
		if (action.equals("android.bluetooth.device.action.BOND_STATE_CHANGED")) {
			BluetoothDevice device = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
			c deviceBridge = BluetoothDeviceCache.getInstance().findDevice(device);
			if (deviceBridge != null)
				deviceBridge.onBondStateChanged();
		}
	}
}
