/*
 * Builds the delete-file command, which carries only the target file name as a string field with a
 * maximum length of 128 and gets back an empty response.
 */
package com.newland.me.file;

import com.newland.me.codec.StringCodec;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.request.AbstractRequest;

/**
 * 删除文件
 *
 */
@CommandDefinition(commandCode = { (byte) 0xc1, 0x07 }, responseClass = DeleteFileRequest.DeleteFileResponse.class)
public class DeleteFileRequest extends AbstractRequest {
	// Has no fields, so a reply decodes to no data.
	@ResponseEntity
	public static class DeleteFileResponse extends AbstractResponse {

	}

	@CommandField(description="文件名称", index=0, maxLen=128, serializer=StringCodec.class)
	public String fileName;

	public DeleteFileRequest(String fileName) {
		super();
		this.fileName = fileName;
	}
}
