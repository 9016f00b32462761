/*
 * Holds only a nested callback type that takes a CommandFuture and returns a DeviceEvent; the
 * private constructor blocks instances.
 */
package com.newland.mtypex;

import com.newland.mtype.event.DeviceEvent;

/**
 * Callbacks of commands sent without waiting.
 */
public final class CommandCallback {

	private CommandCallback() {
	}

	/**
	 * Turns the reply of a command sent without waiting into the event its listener gets.
	 */
	public interface Handler {

		DeviceEvent createEvent(com.newland.mtypex.command.CommandFuture result);
	}
}
