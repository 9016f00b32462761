/*
 * Asks the device whether a named file exists: the request sends the name as a string of at most
 * 128, and the response decodes a single flag into a boolean.
 */
package com.newland.me.file;

import com.newland.me.codec.BooleanCodec;
import com.newland.me.codec.StringCodec;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.request.AbstractRequest;

@CommandDefinition(commandCode = { (byte) 0xc1, 0x08 }, responseClass = FileExistsRequest.FileExistsResponse.class)
public class FileExistsRequest extends AbstractRequest {
	@ResponseEntity
	public static class FileExistsResponse extends AbstractResponse {
		/**
		 * Up to one byte long, turned into the flag by BooleanCodec.
		 */
		@CommandField(description = "文件存在标志", index = 0, maxLen = 1, serializer = BooleanCodec.class)
		public boolean exists;

		public boolean getExists() {
			return exists;
		}
	}

	@CommandField(description = "文件名称", index = 0, maxLen = 128, serializer = StringCodec.class)
	public String fileName;

	public FileExistsRequest(String fileName) {
		super();
		this.fileName = fileName;
	}
}
