/*
 * Adapts the converter interfaces that callers pass into the DeviceEventSupport.EventBuilder that
 * executeAsync expects, and adds checking overloads for replies already in hand.
 */
package com.newland.mtypex;

import com.newland.mtype.event.DeviceEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtypex.command.CommandFuture;
import com.newland.mtypex.message.Message;

import java.util.concurrent.TimeUnit;

/**
 * {@link BaseDeviceModule} under the name the payswiff modules and the PIN pad driver use, with
 * the call forms they use: the async execute with an {@link AsyncCall.EventConverter} or a
 * {@link CommandSupport.EventConverter}, execute on a reply (it checks it), and checkResponse on a
 * reply seen as a {@link Message}.
 */
public abstract class BaseModule extends BaseDeviceModule {

	public BaseModule(DeviceContext deviceContext) {
		super(deviceContext);
	}

	public void execute(Object command, long timeout, TimeUnit unit, DeviceEventListener listener,
			final AsyncCall.EventConverter converter) {
		executeAsync(command, timeout, unit, listener, new DeviceEventSupport.EventBuilder() {
			@Override
			public DeviceEvent build(CommandFuture result) {
				// Each reply is cast to Message before conversion, so an asynchronous reply that
				// is not a Message fails with a ClassCastException.
				return converter.toEvent((Message) result);
			}
		});
	}

	public void execute(Object command, long timeout, TimeUnit unit, DeviceEventListener listener,
			final CommandSupport.EventConverter converter) {
		executeAsync(command, timeout, unit, listener, new DeviceEventSupport.EventBuilder() {
			@Override
			public DeviceEvent build(CommandFuture result) {
				return converter.convert(result);
			}
		});
	}

	/** A reply handed to execute is checked, not sent: it is given back, or its error thrown. */
	public CommandFuture execute(CommandFuture reply) {
		// Java picks this overload over execute(Object) whenever the static type is CommandFuture,
		// so such a call never sends anything.
		return checkResponse(reply);
	}

	public Message checkResponse(Message message) {
		// Runs the CommandFuture check and casts the same object back, so a failed message throws
		// instead of returning.
		return (Message) checkResponse((CommandFuture) message);
	}
}
