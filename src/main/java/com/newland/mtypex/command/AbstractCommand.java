/*
 * Gives every command a no-op default for each engine hook plus a cancel flag, so a subclass
 * overrides only the hooks its form needs.
 */
package com.newland.mtypex.command;

/**
 * Base of every command: the class annotation gives its 2-byte code and response class, the
 * annotated fields its payload (see {@link com.newland.mtypex.PacketCodec}).
 * <p>
 * The hooks below return null here. A command that travels inside an envelope command (the 1D 08
 * trade message) returns that envelope from whichever hook its dialect names; a command with
 * intermediate replies returns their handler from createHandler.
 */
public abstract class AbstractCommand implements CancelableCommand {

	/**
	 * Volatile, so a cancel() made on one thread is seen at once by another thread polling
	 * isCancelled while it waits.
	 */
	private volatile boolean cancelled;

	public Object createMessage() {
		return null;
	}

	public Object newResponseContainer() {
		return null;
	}

	public Object createTrade() {
		return null;
	}

	public Object createFormat() {
		return null;
	}

	public Object newResponse() {
		return null;
	}

	public Object createHandler() {
		return null;
	}

	public Object getMessageAdapter() {
		return null;
	}

	@Override
	public void cancel() {
		// Only raises the flag; calling it again changes nothing.
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
