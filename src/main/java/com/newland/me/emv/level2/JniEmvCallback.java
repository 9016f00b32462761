package com.newland.me.emv.level2;

import com.newland.mtype.Device;

/**
 * The object the native kernel is initialised with and calls back into during a transaction; it
 * holds the device and the controller of the transaction running (bound by the module before each
 * start).
 */
public class JniEmvCallback {

	public final Device device;
	public volatile EmvTransControllerImpl controller;

	public JniEmvCallback(Device device) {
		this.device = device;
	}

	public void bind(EmvTransControllerImpl controller) {
		this.controller = controller;
	}
}
