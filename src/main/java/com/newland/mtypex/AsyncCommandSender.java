/*
 * Non-instantiable holder for one callback shape that maps a CommandFuture reply to a DeviceEvent;
 * it runs no code itself.
 */
package com.newland.mtypex;

import com.newland.mtype.event.DeviceEvent;

/**
 * Commands sent without waiting for their reply.
 */
public final class AsyncCommandSender {

	private AsyncCommandSender() {
	}

	/**
	 * Turns the reply of a command sent without waiting into the event its listener gets.
	 */
	public interface ResultConverter {

		DeviceEvent toEvent(com.newland.mtypex.command.CommandFuture result);
	}
}
