/*
 * The byte link is an interface so that command framing does not depend on the channel underneath.
 * A caller opens it with an Android Context and checks the status it returns. It then writes
 * frames and reads replies into buffers of a fixed size. reset discards unread input, and close
 * releases the link.
 */
package com.newland.device;

import android.content.Context;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Byte link to the secure processor that DeviceConnection frames its commands over.
 */
public interface Transport
{
	/**
	 * @return -2 when the device reports a security attack, -1 when the link cannot be opened,
	 *         any other value when it is open
	 */
	int open(Context context) throws IOException;

	/**
	 * Sends data exactly as given; all framing is already in the array.
	 */
	void write(byte[] data) throws IOException;

	/**
	 * Fills the whole buffer, or throws TimeoutException when the bytes do not arrive in time.
	 */
	void read(byte[] buffer, long timeout, TimeUnit timeUnit) throws IOException, TimeoutException;

	/**
	 * Drops whatever has arrived and not been read yet.
	 */
	void reset() throws IOException;

	void close() throws IOException;
}
