/*
 * Handle to a connected device: looks up its modules by type, reports its information and releases
 * it.
 */
package com.newland.mtype;

/**
 * A connected device: its modules and its information.
 */
public interface Device {

	<T> T getStandardModule(ModuleType type);

	DeviceInfo getDeviceInfo();

	void destroy();
}
