/*
 * Wraps one device file behind DeviceFileDirector: the constructor opens it and keeps the returned
 * handle, and each later call sends one request over the same transport. The position, read, seek
 * and close calls send that handle, while length sends the name instead.
 */
package com.newland.me.file;

import com.newland.me.file.FileLengthRequest.FileLengthResponse;
import com.newland.me.file.GetFilePositionRequest.GetFilePositionResponse;
import com.newland.me.file.OpenFileRequest.OpenFileResponse;
import com.newland.me.file.ReadFileRequest.ReadFileResponse;
import com.newland.mtype.module.common.fileio.DeviceFileDirector;
import com.newland.mtypex.command.CommandFuture;
import com.newland.mtypex.core.DeviceTransport;

import java.io.IOException;

public class DeviceFile implements DeviceFileDirector{
	public DeviceTransport transport;
	public String name;
	/**
	 * Stays -1 until the open succeeds; the position, read, seek and close requests send this
	 * value.
	 */
	public int handler = -1;
	public DeviceFile(DeviceTransport transport, String name) {
		super();
		this.transport = transport;
		this.name = name;
		// Mode 1 is sent, and a failed open that carries an error is rethrown as an unchecked
		// exception.
		CommandFuture  cf = transport.execute(new OpenFileRequest(name, 1));
		if(!cf.isSuccess()){
			if(cf.getError()!=null)
				throw new RuntimeException(cf.getError());
		}
		handler = ((OpenFileResponse)cf).getHandle();
	}

	@Override
	public int getPos() {
		return ((GetFilePositionResponse)transport.execute(new GetFilePositionRequest(handler))).getPosition();
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public int getHandler() {
		return handler;
	}

	@Override
	public int length() {
		return ((FileLengthResponse)transport.execute(new FileLengthRequest(name))).getLength();
	}
	
	@Override
	public void close() throws IOException {
		transport.execute(new CloseFileRequest(handler));
		
	}
	@Override
	public void write(byte[] b) {
		
	}
	@Override
	public int read(byte[] b) {
		// Asks for b.length bytes; the device may send fewer, so only data.length bytes are copied
		// and that count is returned.
		byte[] data = ((ReadFileResponse)transport.execute(new ReadFileRequest(handler, b.length))).getData();
		System.arraycopy(data, 0, b, 0, data.length);
		return data.length;
	}
	@Override
	public void setPos(int pos) {
		// Sends mode 1 with pos as the offset.
		transport.execute(new SeekFileRequest(handler, pos, 1));
	}
	
}
