/*
 * Describes the request that removes a file on the device by name. It needs no prior OpenFile, and
 * its response class adds no fields.
 */
package com.newland.mpos.payswiff.me.file;

import com.newland.mpos.payswiff.me.message.codec.StringFieldCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * 删除指定文件.
 */
@CommandEntity(code = {(byte) 0xC1, 0x07},responseClass = DeleteFile.DeleteFileResponse.class)
public class DeleteFile extends AbstractCommand{
	// Encoded by StringFieldCodec with a maximum length of 128 and no minimum, so the name length
	// may vary up to that bound.
	@CommandField(name = "文件名称", index = 0, maxLength = 128, codec = StringFieldCodec.class)
	public String name ;

	public DeleteFile(String name){
		this.name = name;
	}
	/**
	 * 删除文件应答
	 */
	@ResponseEntity
	public static class DeleteFileResponse extends CommandResponse{

	}
}
