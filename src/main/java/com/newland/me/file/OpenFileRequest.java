/*
 * Opens a file on the device: the request sends the name (up to 128) followed by a one-byte open
 * mode. The response returns the handle that the read, seek, position and close requests then
 * carry.
 */
package com.newland.me.file;

import com.newland.me.codec.IntegerSerializer;
import com.newland.me.codec.NumericCodec;
import com.newland.me.codec.StringCodec;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.request.AbstractRequest;

@CommandDefinition(commandCode = { (byte) 0xc1, 0x01 }, responseClass = OpenFileRequest.OpenFileResponse.class)
public class OpenFileRequest extends AbstractRequest {
	@ResponseEntity
	public static class OpenFileResponse extends AbstractResponse {
		/**
		 * Decoded from at most one byte, though the other file commands send handles in two bytes.
		 */
		@CommandField(description="文件句柄",index=0,maxLen=1,serializer=NumericCodec.class)
		public int handle;

		public int getHandle() {
			return handle;
		}
	}
	@CommandField(description="文件名称",index=0,maxLen=128,serializer=StringCodec.class)
	public String fileName;
	
	// DeviceFile passes 1; the value is sent as a single fixed byte.
	@CommandField(description="打开模式",index=1,maxLen=1,fixedLen=1,serializer=IntegerSerializer.class)
	public int openMode;
	
	public OpenFileRequest(String fileName, int openMode) {
		super();
		this.fileName = fileName;
		this.openMode = openMode;
	}

	

}
