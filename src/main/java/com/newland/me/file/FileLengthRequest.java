/*
 * Asks the device for a file's size by name rather than by handle; DeviceFile.length calls it with
 * the name it opened, and the reply holds one 8-byte field.
 */
package com.newland.me.file;

import com.newland.me.command.codec.LongCodec;
import com.newland.me.codec.StringCodec;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.request.AbstractRequest;

/**
 * 获取文件大小
 *
 */
@CommandDefinition(commandCode = { (byte) 0xc1, 0x06 }, responseClass = FileLengthRequest.FileLengthResponse.class)
public class FileLengthRequest extends AbstractRequest {
	@ResponseEntity
	public static class FileLengthResponse extends AbstractResponse {
		/**
		 * Eight bytes on the wire are stored in an int field, which getLength returns.
		 */
		@CommandField(description = "文件长度", index = 0, maxLen = 8, fixedLen = 8, serializer = LongCodec.class)
		public int length;

		public int getLength() {
			return length;
		}
	}

	@CommandField(description = "文件名称", index = 0, maxLen = 128, serializer = StringCodec.class)
	public String fileName;

	public FileLengthRequest(String fileName) {
		super();
		this.fileName = fileName;
	}
}
