/*
 * Adapts a device-side file to the DeviceFileDirector interface, sending one file command over the
 * stored CommandChannel per method call. The constructor opens the file and keeps the returned
 * handle. close, setPos, getPos and read send that handle, while length sends the file name.
 */
package com.newland.mpos.payswiff.me.file;

import com.newland.mpos.payswiff.me.file.FileLength.FileLengthResponse;
import com.newland.mpos.payswiff.me.file.GetFilePos.GetFilePosResponse;
import com.newland.mpos.payswiff.me.file.OpenFile.OpenFileResponse;
import com.newland.mpos.payswiff.me.file.ReadFile.ReadFileResponse;
import com.newland.mtype.module.common.fileio.DeviceFileDirector;
import com.newland.mtypex.device.CommandChannel;
import com.newland.mtypex.protocol.DeviceResponse;

import java.io.IOException;

public class DeviceFileHandle implements DeviceFileDirector{
	public CommandChannel channel;
	public String fileName;

	public DeviceFileHandle(CommandChannel channel, String name){
		this.channel = channel;
		this.fileName = name;
		// The file is opened in mode 0x01 during construction. An exception is thrown only when
		// the response is unsuccessful and also carries an error object.
		DeviceResponse response = channel.execute(new OpenFile(name, 0x01));
		if (!response.isSuccess() && response.getError() != null) {
			throw new RuntimeException(response.getError());
		}
		// The cast expects the channel to return an OpenFileResponse for an OpenFile command.
		this.handle = ((OpenFileResponse) (response)).getHandle();
	}
	@Override
	public void close() throws IOException {
		channel.execute(new CloseFile(handle));
	}

	@Override
	public int length() {
		FileLengthResponse response = (FileLengthResponse) channel.execute(new FileLength(fileName));
		return response.getLength();
	}





	/**
	 * Starts at -1 and is replaced by the device handle in the constructor.
	 */
	public int handle = -1;
	@Override
	public int getHandler() {
		return handle;
	}

	@Override
	public String getName() {
		return fileName;
	}

	@Override
	public void setPos(int off) {
		// Always sends seek mode 0x01, with off as the offset.
		SeekFile seekFile = new SeekFile(handle,off,0x01);
		channel.execute(seekFile);
	}

	@Override
	public int getPos() {
		GetFilePosResponse response = (GetFilePosResponse) channel.execute(new GetFilePos(handle));
		return response.getPosition();
	}

	@Override
	public int read(byte[] buffer) {
		// Requests buffer.length bytes from the current position and returns how many came back.
		// If fewer arrive, the rest of buffer keeps its old contents.
		ReadFileResponse response = (ReadFileResponse) channel.execute(new ReadFile(handle,buffer.length));
		byte[] data = response.getData();
		System.arraycopy(data, 0, buffer, 0, data.length);
		return data.length;
	}

	@Override
	public void write(byte[] data) {
		//TODO 未开放
	}


}
