/*
 * Describes the request asking the device whether a named file exists. The name is the only
 * request field, and the answer arrives as a single boolean in FileExistsResponse.
 */
package com.newland.mpos.payswiff.me.file;

import com.newland.me.codec.BooleanCodec;
import com.newland.mpos.payswiff.me.message.codec.StringFieldCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * 判断一个文件是否存在.
 */
@CommandEntity(code = {(byte) 0xC1, 0x08},responseClass = FileExists.FileExistsResponse.class)
public class FileExists extends AbstractCommand{
	// Uses the same 128 maximum and StringFieldCodec encoding as the other name-based file
	// commands.
	@CommandField(name = "文件名称", index = 0, maxLength = 128, codec = StringFieldCodec.class)
	public String name;

	public FileExists(String name){
		this.name = name;
	}
	/**
	 * 文件是否存在应答
	 */
	@ResponseEntity
	public static class FileExistsResponse extends CommandResponse{
		/**
		 * Decoded by BooleanCodec from a field of at most length 1; getExists returns it as
		 * stored.
		 */
		@CommandField(name = "文件存在标志", index = 0, maxLength = 1, codec = BooleanCodec.class)
		public boolean exists;

		public boolean getExists(){
			return exists;
		}

	}
}
