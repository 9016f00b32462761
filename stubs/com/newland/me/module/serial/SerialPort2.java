// STAND-IN: the terminal's native serial port (to an external scanner or PIN pad); not the real one.
package com.newland.me.module.serial;

import android.content.Context;

import com.newland.mtypex.DeviceContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Stand-in for the terminal's native serial port: the far end is the TCP address "host:port" of
 * the setting {@value #LINK_PROPERTY} (a stand-in peripheral on this machine); without it open
 * fails. Calls return 0 or a byte count on success and -1 on failure, like the native ones.
 */
public class SerialPort2 {

	public static final String LINK_PROPERTY = "newland.serial.link";

	private Socket socket;
	private InputStream in;
	private OutputStream out;
	private int portType;

	public SerialPort2(DeviceContext deviceContext, Context context) {
	}

	public void selectSerialPortType(int portType) {
		this.portType = portType;
	}

	public int open() {
		String link = System.getProperty(LINK_PROPERTY);
		if (link == null || link.indexOf(':') < 0) {
			return -1;
		}
		try {
			close();
			socket = new Socket();
			socket.connect(new InetSocketAddress(link.substring(0, link.lastIndexOf(':')),
					Integer.parseInt(link.substring(link.lastIndexOf(':') + 1))), 3000);
			in = socket.getInputStream();
			out = socket.getOutputStream();
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	/** Baud rate and line settings have no meaning on the TCP link; accepted when open. */
	public int setconfig(int baudRate, int flags, byte[] config) {
		return socket == null ? -1 : 0;
	}

	public boolean clearInputBuffer(byte[] unused) {
		try {
			while (in != null && in.available() > 0) {
				in.skip(in.available());
			}
			return in != null;
		} catch (IOException e) {
			return false;
		}
	}

	public int write(byte[] data, int len, int timeoutSeconds) {
		try {
			out.write(data, 0, len);
			out.flush();
			return len;
		} catch (IOException e) {
			return -1;
		} catch (NullPointerException e) {
			return -1;
		}
	}

	/** Reads up to len bytes, waiting at most the given seconds; returns the count read. */
	public int read(byte[] buf, int len, int timeoutSeconds) {
		if (in == null) {
			return -1;
		}
		int n = 0;
		try {
			socket.setSoTimeout(Math.max(1, timeoutSeconds) * 1000);
			while (n < len) {
				int r = in.read(buf, n, len - n);
				if (r < 0) {
					break;
				}
				n += r;
			}
		} catch (SocketTimeoutException e) {
			// what arrived in time is returned
		} catch (IOException e) {
			return n > 0 ? n : -1;
		}
		return n;
	}

	public void close() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			// already closed
		}
		socket = null;
		in = null;
		out = null;
	}
}
