/*
 * Describes the request for a file's size. It is addressed by name rather than by an open handle,
 * so DeviceFileHandle.length sends its stored file name.
 */
package com.newland.mpos.payswiff.me.file;

import com.newland.mpos.payswiff.me.command.codec.LongIntCodec;
import com.newland.mpos.payswiff.me.message.codec.StringFieldCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * 获取文件的长度.
 */
@CommandEntity(code = {(byte) 0xC1, 0x06},responseClass = FileLength.FileLengthResponse.class)
public class FileLength extends AbstractCommand{

	@CommandField(name = "文件名称", index = 0, maxLength = 128, codec = StringFieldCodec.class)
	public String name ;

	public FileLength(String name){
		this.name = name;
	}

	@ResponseEntity
	public static class FileLengthResponse extends CommandResponse{
		/**
		 * Read through LongIntCodec at a fixed length of 8 but held in an int.
		 * DeviceFileHandle.length returns this value directly.
		 */
		@CommandField(name = "文件长度", index = 0, maxLength = 8, minLength = 8, codec = LongIntCodec.class)
		public int length;

		public int getLength(){
			return length;
		}
	}
}
