/*
 * Manages one shared connection to the N910's secure processor through the device manager
 * singleton and the K21 driver. getInstance creates the single instance. connectDevice starts the
 * connection if none is live, getPrinter returns the printer module of the connected device, and
 * disconnect drops the connection. connectDevice and disconnect are synchronized on the one
 * instance, so they never overlap.
 */
package com.raltevan.sdk.n910;

import android.content.Context;
import android.os.Handler;

import com.newland.me.DeviceManager;
import com.newland.me.manager.DeviceManagerImpl;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.Device;
import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.printer.Printer;
import com.raltevan.sdk.interfaces.PaymentTransactionConstants;

import unnamed.AndroidLogger;
import unnamed.LogMessages;
import unnamed.TraceReporter;

/**
 * The N910 terminal's secure processor, reached through the device manager with the K21 driver:
 * one shared instance, connected for a print job and disconnected after it.
 */
public class N910Util implements PaymentTransactionConstants, LogMessages {

	/**
	 * Driver class name that the device manager loads when init is called.
	 */
	public static final String K21_DRIVER_NAME = "com.newland.me.driver.K21DeviceDriver";

	public static N910Util instance;
	public static TraceReporter logger = new AndroidLogger(N910Util.class);
	public Context context;
	public DeviceManager deviceManager = DeviceManagerImpl.getInstance();

	private N910Util(Context context) {
		this.context = context;
	}

	/**
	 * Lazy singleton, synchronized so that two threads cannot create two instances. Only the
	 * application context is kept, so an Activity passed in is not held. Later calls ignore their
	 * context.
	 */
	public static synchronized N910Util getInstance(Context context) {
		if (instance == null) {
			instance = new N910Util(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Connects the device unless it is connected already; a failure is logged and leaves the
	 * device not alive.
	 */
	public synchronized void connectDevice() {
		// Returns at once while connected, so repeated calls do not init the manager again.
		if (isDeviceAlive()) {
			return;
		}
		try {
			deviceManager.init(context, K21_DRIVER_NAME, null, new DeviceEventListener<ConnectionCloseEvent>() {
				@Override
				public void onEvent(ConnectionCloseEvent event, Handler handler) {
					// A closed connection is only logged, with the event's success flag. Nothing
					// reconnects automatically.
					logger.recordError(Thread.currentThread().getStackTrace()[2], null, "N910 disconnected", String.valueOf(event.isSuccess()));
				}

				@Override
				public Handler getUIHandler() {
					return null;
				}
			});
			deviceManager.connect();
		} catch (Exception e) {
			// Any exception from init or connect is only logged. Callers learn of the failure only
			// through isDeviceAlive.
			logger.recordError(Thread.currentThread().getStackTrace()[2], null, "N910 connect failed", String.valueOf(e.getMessage()));
		}
	}

	public boolean isDeviceAlive() {
		return deviceManager.getDeviceConnState() == DeviceManager.DeviceConnState.CONNECTED;
	}

	/**
	 * The printer module of the connected device, or null when no device is connected.
	 */
	public Printer getPrinter() {
		Device device = deviceManager.getDevice();
		// Null when the manager has no device, for example before connectDevice or after a failed
		// connect.
		return device != null ? device.getStandardModule(ModuleType.COMMON_PRINTER) : null;
	}

	/**
	 * Shares the instance lock with connectDevice, so a disconnect cannot interleave with an init
	 * and connect.
	 */
	public synchronized void disconnect() {
		deviceManager.disconnect();
	}
}
