/*
 * Builds the close-file command: the request sends only the handle an earlier open returned, as a
 * fixed 2-byte numeric field, and the response carries no fields.
 */
package com.newland.me.file;

import com.newland.me.codec.NumericCodec;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.request.AbstractRequest;

/**
 * 关闭文件
 */
@CommandDefinition(commandCode = { (byte) 0xc1, 0x02 }, responseClass = CloseFileRequest.CloseFileResponse.class)
public class CloseFileRequest extends AbstractRequest {
	// Declares no fields, so nothing is decoded from the reply body.
	@ResponseEntity
	public static class CloseFileResponse extends AbstractResponse {
		
	}
	@CommandField(description="文件句柄",index=0,maxLen=2,fixedLen=2,serializer=NumericCodec.class)
	public int handle;

	public CloseFileRequest(int handle) {
		super();
		this.handle = handle;
	}
}
