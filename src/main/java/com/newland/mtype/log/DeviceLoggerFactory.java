/*
 * Builds a DeviceLogger from a class's simple name or from a given string.
 */
package com.newland.mtype.log;

/**
 * Gives each class its logger.
 */
public final class DeviceLoggerFactory {

	private DeviceLoggerFactory() {
	}

	public static DeviceLogger getLogger(Class<?> type) {
		String tag = type.getSimpleName();
		// Android log tags are limited to 23 characters, so longer names are cut: a 30-character
		// class name keeps its first 23.
		return new DeviceLogger(tag.length() > 23 ? tag.substring(0, 23) : tag);
	}

	public static DeviceLogger getLogger(String name) {
		return new DeviceLogger(name.length() > 23 ? name.substring(0, 23) : name);
	}
}
