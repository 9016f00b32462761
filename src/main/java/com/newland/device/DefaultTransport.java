/*
 * Carries the link over a TCP socket whose address comes from a system property. open must succeed
 * before write or read, since both throw IOException while no socket is set. close clears the
 * fields so that a later open starts fresh. read fills the whole buffer or fails, against one
 * overall deadline rather than a deadline per chunk, and reset discards input already received.
 */
package com.newland.device;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * The link to the secure processor as a byte stream socket. Where it connects is the setting
 * {@link #LINK_PROPERTY} ("host:port"); without it open reports a failed connection.
 */
public class DefaultTransport implements Transport
{
	public static final String LINK_PROPERTY = "newland.k21.link";
	public static final int CONNECT_TIMEOUT_MILLIS = 3000;

	public Socket socket;
	public InputStream in;
	public OutputStream out;

	@Override
	public synchronized int open(Context context) throws IOException
	{
		String link = System.getProperty(LINK_PROPERTY);
		// lastIndexOf(':') < 1 rejects a missing colon and an empty host. Splitting at the last
		// colon takes the port from the final part; for example, "x:9100" gives port 9100. A
		// non-numeric port makes parseInt throw.
		if (link == null || link.lastIndexOf(':') < 1)
		{
			return -1;
		}
		int colon = link.lastIndexOf(':');
		Socket s = new Socket();
		// Nagle's delay is off, so short control bytes are sent at once.
		s.setTcpNoDelay(true);
		s.connect(new InetSocketAddress(link.substring(0, colon), Integer.parseInt(link.substring(colon + 1))),
				CONNECT_TIMEOUT_MILLIS);
		// The fields are set only after connect succeeds, so a failed open leaves them as they
		// were.
		socket = s;
		in = s.getInputStream();
		out = s.getOutputStream();
		return 0;
	}

	@Override
	public void write(byte[] data) throws IOException
	{
		OutputStream o = out;
		if (o == null)
		{
			throw new IOException("link not open");
		}
		// Locking on the stream keeps one caller's bytes together when several threads write.
		synchronized (o)
		{
			o.write(data);
			o.flush();
		}
	}

	@Override
	public void read(byte[] buffer, long timeout, TimeUnit timeUnit) throws IOException, TimeoutException
	{
		Socket s = socket;
		if (s == null)
		{
			throw new IOException("link not open");
		}
		// The floor of 1 ms means a zero timeout still allows one attempt instead of failing at
		// once.
		long end = System.currentTimeMillis() + Math.max(1, timeUnit.toMillis(timeout));
		int got = 0;
		while (got < buffer.length)
		{
			long left = end - System.currentTimeMillis();
			if (left <= 0)
			{
				throw new TimeoutException("read " + got + " of " + buffer.length);
			}
			// Each wait gets only what remains of the overall deadline. Example: with a 500 ms
			// total and a first chunk after 200 ms, about 300 ms remain for the rest.
			s.setSoTimeout((int) left);
			int n;
			try
			{
				n = in.read(buffer, got, buffer.length - got);
			} catch (SocketTimeoutException e)
			{
				// A socket timeout loops back to the deadline check, which then throws
				// TimeoutException with the count read so far.
				continue;
			}
			if (n < 0)
			{
				// a closed link is reported after the wait asked for, as a silent one would be,
				// so a reader that polls it does not spin
				try
				{
					Thread.sleep(Math.max(0, end - System.currentTimeMillis()));
				} catch (InterruptedException e)
				{
					// Restores the interrupt flag so the caller can still see it.
					Thread.currentThread().interrupt();
				}
				throw new IOException("link closed");
			}
			got += n;
		}
	}

	@Override
	public void reset() throws IOException
	{
		InputStream i = in;
		if (i != null)
		{
			int n;
			// available() counts only bytes already received, so this never blocks and leaves
			// anything still in transit.
			while ((n = i.available()) > 0)
			{
				i.skip(n);
			}
		}
	}

	@Override
	public synchronized void close() throws IOException
	{
		Socket s = socket;
		// The fields are cleared before closing, so a write or read that starts afterwards fails
		// with "link not open" instead of using the closing socket.
		socket = null;
		in = null;
		out = null;
		if (s != null)
		{
			s.close();
		}
	}
}
