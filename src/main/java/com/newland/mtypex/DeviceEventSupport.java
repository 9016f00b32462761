/*
 * Its EventBuilder is the one shape that DeviceContext.executeAsync accepts; BaseModule wraps the
 * AsyncCall and CommandSupport converters into it.
 */
package com.newland.mtypex;

import com.newland.mtype.event.DeviceEvent;

/**
 * Events made from command replies.
 */
public final class DeviceEventSupport {

	private DeviceEventSupport() {
	}

	/**
	 * Turns the reply of a command sent without waiting into the event its listener gets.
	 */
	public interface EventBuilder {

		DeviceEvent build(com.newland.mtypex.command.CommandFuture result);
	}
}
