/*
 * Links the native kernel to the Java side by holding the module, its owner device and the running
 * controller. bind records the controller and points it back at the module.
 */
package com.newland.me.emv.level2;

import com.newland.mtype.Device;

/**
 * The object the native kernel is initialised with and calls back into during a transaction; it
 * holds the module that made it, its device and the controller of the transaction running (bound
 * by the module before each start, and run on that module).
 */
public class JniEmvCallback {

	public final EmvModuleImpl module;
	public final Device device;
	/**
	 * Volatile so a controller bound on one thread is seen by callbacks running on another.
	 */
	public volatile EmvTransControllerImpl controller;

	public JniEmvCallback(EmvModuleImpl module) {
		this.module = module;
		this.device = module.getOwner();
	}

	public void bind(EmvTransControllerImpl controller) {
		this.controller = controller;
		controller.module = module;
	}
}
