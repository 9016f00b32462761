/*
 * Describes renaming a file on the device by name. It needs no open handle, and its response
 * declares no fields.
 */
package com.newland.mpos.payswiff.me.file;

import com.newland.mpos.payswiff.me.message.codec.StringFieldCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * 文件重命名.
 */
@CommandEntity(code = {(byte) 0xC1, 0x09},responseClass = RenameFile.RenameFileResponse.class)
public class RenameFile extends AbstractCommand{

	// Index 0 is the current name and index 1 the new one, both StringFieldCodec with a maximum of
	// 128. Swapping the constructor arguments therefore renames in the opposite direction.
	@CommandField(name = "原文件名", index = 0, maxLength = 128, codec = StringFieldCodec.class)
	public String oldName ;

	@CommandField(name = "新文件名", index = 1, maxLength = 128, codec = StringFieldCodec.class)
	public String newName ;

	public RenameFile(String oldName,String newName){
		this.oldName = oldName;
		this.newName = newName;
	}

	@ResponseEntity
	public static class RenameFileResponse extends CommandResponse{

	}
}
