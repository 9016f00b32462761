/*
 * Keeps everything the bridge tracks for one remote Bluetooth device: bond state, connect status,
 * link flag, scan origin, direction and a read buffer. The constructor seeds the bond state from
 * the system's current bond. onBondStateChanged then moves it on each bond broadcast. The connect
 * status and link flag are only stored and returned here, and whatever drives the link sets them.
 */
package com.dspread.xnpos.bt2mode.dbridge;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.UUID;

import unnamed.BluetoothDeviceCache;
import unnamed.ConnectThread;

/**
 * One remote device of the bridge: its bond state as the bond broadcasts report it, its connect
 * status, whether its link is up, and the last chunk read from it (j, k bytes).
 */
public class c {
    public enum a { STATE_BONDED, STATE_BONDFAILED, STATE_BONDING, STATE_BONDNONE, STATE_BOND_OVERTIME }

    public enum b { STATUS_CONNECTED, STATUS_CONNECTFAILED, STATUS_DISCONNECTTING }

    /** Forward: found by this side's scan. */
    public enum Direction { DIRECTION_FORWARD }

    /** The serial (SPP) service the bridge connects to and listens on. */
    public static final UUID a_4 = ConnectThread.SPP_UUID;

    public final BluetoothDevice device;
    public byte[] j;
    public int k;
    /**
     * The connect fields are volatile so that a write on one thread is visible to a read on
     * another without locking.
     */
    private volatile a bondState;
    private volatile b status;
    private volatile boolean connected;
    private boolean bleDevice;
    private Direction direction;

    public c(BluetoothDevice device) {
        this.device = device;
        // Any system state other than bonded, including BOND_BONDING, starts as STATE_BONDNONE;
        // only a later broadcast can move it to STATE_BONDING.
        bondState = device.getBondState() == BluetoothDevice.BOND_BONDED ? a.STATE_BONDED : a.STATE_BONDNONE;
    }

    /** The device for this address, the same one each time. */
    public static c a(String address) {
        // Needs a Bluetooth adapter and a well-formed address, because getRemoteDevice rejects a
        // malformed one.
        return BluetoothDeviceCache.getInstance().findDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address));
    }

    public a a() {
        return bondState;
    }

    /** A bond broadcast: bonding that falls back to none has failed. */
    public void onBondStateChanged() {
        int state = device.getBondState();
        if (state == BluetoothDevice.BOND_BONDED) {
            bondState = a.STATE_BONDED;
        } else if (state == BluetoothDevice.BOND_BONDING) {
            bondState = a.STATE_BONDING;
        } else {
            // Example: STATE_BONDING followed by a broadcast reporting BOND_NONE gives
            // STATE_BONDFAILED, while BOND_NONE after any other state gives STATE_BONDNONE.
            // STATE_BOND_OVERTIME is never set here.
            bondState = bondState == a.STATE_BONDING ? a.STATE_BONDFAILED : a.STATE_BONDNONE;
        }
    }

    public void a(boolean connected) {
        this.connected = connected;
    }

    public boolean k() {
        return connected;
    }

    public void a(b status) {
        this.status = status;
    }

    public b h() {
        return status;
    }

    /** Whether an LE scan found it. */
    public boolean c() {
        return bleDevice;
    }

    public void setBleDevice(boolean bleDevice) {
        this.bleDevice = bleDevice;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    @Override
    public String toString() {
        return device.getAddress();
    }
}
