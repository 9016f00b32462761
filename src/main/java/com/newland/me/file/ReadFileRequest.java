/*
 * Reads from an open file: the request sends the handle and the number of bytes wanted, each in
 * two bytes, and the response carries the bytes read, up to 1024.
 */
package com.newland.me.file;

import com.newland.me.codec.ByteArrayCodec;
import com.newland.me.codec.NumericCodec;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.request.AbstractRequest;

/**
 * 读取文件内容
 *
 */
@CommandDefinition(commandCode = { (byte) 0xc1, 0x03 }, responseClass = ReadFileRequest.ReadFileResponse.class)
public class ReadFileRequest extends AbstractRequest {
	@ResponseEntity
	public static class ReadFileResponse extends AbstractResponse {
		/**
		 * May be shorter than the requested length; DeviceFile.read copies only data.length bytes
		 * and returns that count.
		 */
		@CommandField(description="读取的数据",index=0,maxLen=1024,serializer=ByteArrayCodec.class)
		public byte[] data;

		public byte[] getData() {
			return data;
		}
	}
	@CommandField(description="文件句柄",index=0,maxLen=2,fixedLen=2,serializer=NumericCodec.class)
	public int handle;
	
	// DeviceFile sets this to the size of the caller's buffer.
	@CommandField(description="读取长度",index=1,maxLen=2,fixedLen=2,serializer=NumericCodec.class)
	public int length;
	
	public ReadFileRequest(int handle, int length) {
		super();
		this.handle = handle;
		this.length = length;
	}
	
}
