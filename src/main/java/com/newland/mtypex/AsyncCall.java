/*
 * Non-instantiable holder for one callback type that maps a reply Message to the DeviceEvent a
 * listener receives.
 */
package com.newland.mtypex;

import com.newland.mtype.event.DeviceEvent;

/**
 * Commands sent without waiting for their reply.
 */
public final class AsyncCall {

	private AsyncCall() {
	}

	/**
	 * Turns the reply of a command sent without waiting into the event its listener gets.
	 */
	public interface EventConverter {

		DeviceEvent toEvent(com.newland.mtypex.message.Message result);
	}
}
