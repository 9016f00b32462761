/*
 * Holds the link state in one volatile static field, so a write from any thread is seen by every
 * later read without locking. The state starts at NOCONNECT, and each call to the setter replaces
 * it outright.
 */
package com.dspread.xnpos.bluetoothUtil;

/**
 * Shared state of the Bluetooth classic link: ConnectThread and the receivers set it, the
 * transports poll it.
 */
public class d {
    public enum a { NOCONNECT, CONNECTING, CONNECTED, CONNECTED_FAIL, DISCONNECTED }

    private static volatile a state = a.NOCONNECT;

    public static a d() {
        return state;
    }

    public static void a(a newState) {
        state = newState;
    }
}
