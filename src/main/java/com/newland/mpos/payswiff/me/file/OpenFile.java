/*
 * Describes the request that opens a file by name in a given mode. It returns the handle that the
 * handle-based file commands need, with fields ordered by index: name first, mode second.
 */
package com.newland.mpos.payswiff.me.file;

import com.newland.mpos.payswiff.me.message.codec.IntCodec;
import com.newland.mpos.payswiff.me.command.codec.NumberCodec;
import com.newland.mpos.payswiff.me.message.codec.StringFieldCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * 打开一个文件.
 *
 */
@CommandEntity(code = {(byte) 0xC1, 0x01},responseClass = OpenFile.OpenFileResponse.class)
public class OpenFile extends AbstractCommand{
	@CommandField(name = "文件名称", index = 0, maxLength = 128, codec = StringFieldCodec.class)
	public String name;
	// A single fixed-length IntCodec field; DeviceFileHandle always passes 0x01.
	@CommandField(name = "打开模式", index = 1, maxLength = 1, minLength = 1, codec = IntCodec.class)
	public int mode ;

	public OpenFile(String name,int mode){
		this.name = name;
		this.mode = mode;
	}
	/**
	 * 打开文件应答
	 */
	@ResponseEntity
	public static class OpenFileResponse extends CommandResponse{
		/**
		 * The handle field has max length 1 and no minimum, narrower than the fixed length 2 the
		 * handle-taking commands use when sending it back.
		 */
		@CommandField(name = "文件句柄", index = 0, maxLength = 1, codec = NumberCodec.class)
		public int handle;

		public int getHandle(){
			return handle;
		}

	}
}
