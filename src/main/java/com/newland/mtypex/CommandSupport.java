/*
 * BaseModule wraps its converter into a DeviceEventSupport.EventBuilder for asynchronous sends;
 * the holder class itself cannot be instantiated.
 */
package com.newland.mtypex;

import com.newland.mtype.event.DeviceEvent;

/**
 * Conversion of command replies into events.
 */
public final class CommandSupport {

	private CommandSupport() {
	}

	/**
	 * Turns the reply of a command sent without waiting into the event its listener gets.
	 */
	public interface EventConverter {

		DeviceEvent convert(com.newland.mtypex.command.CommandFuture result);
	}
}
