/*
 * Thin adapter over the pin2 module. Each public method forwards to a parent method: a blocking
 * send with a timeout, an asynchronous send that reports to a listener, and a wait on a pending
 * future. The parent's behaviour stays unchanged.
 */
package com.newland.k21pin;

import com.newland.mtype.event.DeviceEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtypex.AsyncCommandSender;
import com.newland.mtypex.DeviceContext;
import com.newland.mtypex.DeviceEventSupport;
import com.newland.mtypex.command.CommandFuture;

import java.util.concurrent.TimeUnit;

/**
 * {@link com.newland.me.pin2.BasePinModule} under the names the secure-processor PIN module calls
 * its sends by.
 */
public abstract class BasePinModule extends com.newland.me.pin2.BasePinModule {

	public BasePinModule(DeviceContext deviceContext) {
		super(deviceContext);
	}

	/**
	 * Returns the parent's future for the request.
	 */
	public CommandFuture sendWithTimeout(Object command, long timeout, TimeUnit unit) {
		return sendRequest(command, timeout, unit);
	}

	public void sendAsync(Object command, long timeout, TimeUnit unit, DeviceEventListener listener,
			final AsyncCommandSender.ResultConverter converter) {
		// Wraps the converter in an EventBuilder, so that the parent turns the finished future
		// into the event given to the listener.
		executeAsync(command, timeout, unit, listener, new DeviceEventSupport.EventBuilder() {
			@Override
			public DeviceEvent build(CommandFuture result) {
				return converter.toEvent(result);
			}
		});
	}

	/**
	 * Hands the future to processResponse and returns its result.
	 */
	public CommandFuture awaitResponse(CommandFuture future) {
		return processResponse(future);
	}
}
