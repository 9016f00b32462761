/*
 * One error slot decides the outcome: a response counts as successful until setError stores a
 * non-null Throwable, and setError(null) makes it successful again.
 */
package com.newland.mtypex.protocol;

/**
 * Base of every response: its annotated fields are read back from the reply data
 * (see {@link com.newland.mtypex.PacketCodec}); a failed exchange carries its error.
 */
public class CommandResponse implements DeviceResponse, com.newland.mtypex.message.Message {

	private Throwable error;

	public boolean isSuccess() {
		return error == null;
	}

	public Throwable getError() {
		return error;
	}

	public void setError(Throwable error) {
		this.error = error;
	}
}
