/*
 * Tells listeners that a device link has ended. The cause is optional: a null cause marks a normal
 * close, and isSuccess does no more than check that it is absent.
 */
package com.newland.mtype;

import com.newland.mtype.event.AbstractDeviceEvent;

/**
 * The link to the device was closed: by the user (success) or by a fault.
 */
public class ConnectionCloseEvent extends AbstractDeviceEvent {

	private final Throwable exception;

	public ConnectionCloseEvent(Object source) {
		// A close with no cause counts as a normal close.
		this(source, null);
	}

	public ConnectionCloseEvent(Object source, Throwable exception) {
		super(source, "connection.close");
		this.exception = exception;
	}

	public boolean isSuccess() {
		return exception == null;
	}

	public Throwable getException() {
		return exception;
	}
}
