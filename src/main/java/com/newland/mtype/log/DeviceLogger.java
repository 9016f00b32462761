/*
 * Wraps android.util.Log under one fixed tag, so each level method maps directly to Log.d, Log.i,
 * Log.w or Log.e.
 */
package com.newland.mtype.log;

import android.util.Log;

/**
 * The SDK's logger, written to the Android log under the name of the class that owns it.
 */
public class DeviceLogger {

	private final String tag;

	/**
	 * Package-private, so loggers come only from DeviceLoggerFactory, which shortens the tag
	 * first.
	 */
	DeviceLogger(String tag) {
		this.tag = tag;
	}

	/**
	 * Asks the Android log whether DEBUG is on for this tag; checking this first avoids building
	 * debug text that would be dropped.
	 */
	public boolean isDebugEnabled() {
		return Log.isLoggable(tag, Log.DEBUG);
	}

	public void debug(String msg) {
		Log.d(tag, msg);
	}

	public void debug(String msg, Throwable t) {
		Log.d(tag, msg, t);
	}

	public void info(String msg) {
		Log.i(tag, msg);
	}

	public void info(String msg, Throwable t) {
		Log.i(tag, msg, t);
	}

	public void warn(String msg) {
		Log.w(tag, msg);
	}

	public void error(String msg) {
		Log.e(tag, msg);
	}

	public void error(String msg, Throwable t) {
		Log.e(tag, msg, t);
	}
}
