/*
 * Entry point that opens a link: connect returns the live Device and takes the listener that will
 * be told when the link closes.
 */
package com.newland.mtype;

import android.content.Context;

import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.DeviceEventListener;

/**
 * Connects a device; loaded by class name, so an implementation keeps a public no-arg constructor.
 */
public interface DeviceDriver {

	Device connect(Context context, DeviceConnParams params, DeviceEventListener<ConnectionCloseEvent> listener)
			throws Exception;

	/**
	 * The major and minor numbers are the driver's own version, not the device's.
	 */
	int getMajorVersion();

	int getMinorVersion();
}
