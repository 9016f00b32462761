/*
 * USB link states; the ordinal of each constant equals its status code.
 */
package com.newland.mtype;

/**
 * USB link state, 00 and 01.
 */
public enum DeviceUsbStatus {
	DISCONNECTED, CONNECTED
}
