/*
 * Handle to an open device file that exposes its name, numeric handle and length, plus a position
 * that setPos sets and getPos reports.
 */
package com.newland.mtype.module.common.fileio;

import java.io.IOException;

/**
 * An open file on the device.
 */
public interface DeviceFileDirector {

	int getPos();

	String getName();

	int getHandler();

	int length();

	void close() throws IOException;

	void write(byte[] b);

	int read(byte[] b);

	void setPos(int pos);
}
