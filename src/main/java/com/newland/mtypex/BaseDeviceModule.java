/*
 * Gives each device module blocking command calls that turn device failures into exceptions, plus
 * a pass-through for asynchronous sends. Every blocking overload funnels into execute with a
 * timeout, which hands the command to the shared DeviceContext and then passes the reply through
 * checkResponse; executeAsync delegates directly and skips that check.
 */
package com.newland.mtypex;

import com.newland.mtype.Device;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtypex.command.CommandFuture;

import java.util.concurrent.TimeUnit;

/**
 * Base of the device modules: each sends its commands through the device it was made for.
 * The synchronous calls give back the reply, or throw when the device did not carry the command
 * out.
 */
public abstract class BaseDeviceModule {

	/** Wait for commands sent without a timeout of their own. */
	public static final long DEFAULT_TIMEOUT_SECONDS = 15;

	private final DeviceContext deviceContext;

	public BaseDeviceModule(DeviceContext deviceContext) {
		this.deviceContext = deviceContext;
	}

	/**
	 * The context is itself the Device, so the owner is the same object that commands go through.
	 */
	public Device getOwner() {
		return deviceContext;
	}

	public CommandFuture execute(Object command) {
		return execute(command, DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
	}

	public CommandFuture execute(Object command, long timeout, TimeUnit unit) {
		return checkResponse(deviceContext.execute(command, timeout, unit));
	}

	public CommandFuture executeWithTimeout(Object command, long timeout, TimeUnit unit) {
		return execute(command, timeout, unit);
	}

	@SuppressWarnings("unchecked")
	public <T> T sendCommand(Object command) {
		return (T) execute(command);
	}

	@SuppressWarnings("unchecked")
	public <T> T sendCommand(Object command, long timeout, TimeUnit unit) {
		return (T) execute(command, timeout, unit);
	}

	public CommandFuture send(Object command) {
		return execute(command);
	}

	public void executeAsync(Object command, long timeout, TimeUnit unit, DeviceEventListener listener,
			DeviceEventSupport.EventBuilder builder) {
		deviceContext.executeAsync(command, timeout, unit, listener, builder);
	}

	/**
	 * @return the reply
	 * @throws RuntimeException the error of a command that was not carried out
	 */
	public CommandFuture checkResponse(CommandFuture future) {
		// A null future passes through unchanged, as does a successful one.
		if (future == null || future.isSuccess()) {
			return future;
		}
		Throwable error = future.getError();
		if (error instanceof RuntimeException) {
			throw (RuntimeException) error;
		}
		// Checked or absent errors become a DeviceRTException with code -1 that keeps the cause;
		// runtime errors are rethrown as they are.
		throw new DeviceRTException(-1, error == null ? "command failed" : error.getMessage(), error);
	}
}
