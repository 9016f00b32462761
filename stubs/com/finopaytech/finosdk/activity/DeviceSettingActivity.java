package com.finopaytech.finosdk.activity;

// Stand-in for the outside Fino SDK's device pairing screen, as FinoPlugin starts it.

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;

import java.util.Set;

/**
 * With IS_PAIR_DEVICE it takes the first Bluetooth device bonded to the phone, stores its address
 * and name in the "BTConnection" preferences and answers RESULT_OK with DeviceConnectionDtls
 * "name|address". With no bonded device (or no Bluetooth access) it stores nothing and answers
 * RESULT_OK without DeviceConnectionDtls.
 */
public class DeviceSettingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent answer = new Intent();
        BluetoothDevice device = getIntent().getBooleanExtra("IS_PAIR_DEVICE", false) ? bondedDevice() : null;
        if (device != null) {
            String name = device.getName();
            getSharedPreferences("BTConnection", MODE_PRIVATE).edit()
                    .putString("BT_NONPIN_ADDRESS", device.getAddress())
                    .putString("BT_NONPIN_NAME", name)
                    .apply();
            answer.putExtra("DeviceConnectionDtls", name + "|" + device.getAddress());
        }
        setResult(RESULT_OK, answer);
        finish();
    }

    private BluetoothDevice bondedDevice() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        try {
            Set<BluetoothDevice> bonded = adapter == null ? null : adapter.getBondedDevices();
            return bonded == null || bonded.isEmpty() ? null : bonded.iterator().next();
        } catch (SecurityException e) {
            return null;
        }
    }
}
