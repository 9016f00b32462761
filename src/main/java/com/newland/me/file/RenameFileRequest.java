/*
 * Renames a file on the device: the old name is placed at index 0 and the new name at index 1,
 * each a string of at most 128, and the response has no fields.
 */
package com.newland.me.file;

import com.newland.me.codec.StringCodec;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.request.AbstractRequest;

@CommandDefinition(commandCode = { (byte) 0xc1, 0x09 }, responseClass = RenameFileRequest.RenameFileResponse.class)
public class RenameFileRequest extends AbstractRequest {
	// Declares no fields to decode.
	@ResponseEntity
	public static class RenameFileResponse extends AbstractResponse {
		
	}
	@CommandField(description="原文件名",index=0,maxLen=128,serializer=StringCodec.class)
	public String oldName;
	
	@CommandField(description="新文件名",index=1,maxLen=128,serializer=StringCodec.class)
	public String newName;
	
	
	public RenameFileRequest(String oldName, String newName) {
		super();
		this.oldName = oldName;
		this.newName = newName;
	}
}
