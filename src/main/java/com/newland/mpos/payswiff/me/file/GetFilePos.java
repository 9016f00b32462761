/*
 * Describes the request for the current file pointer of an open file. It takes the handle returned
 * by OpenFile, and DeviceFileHandle.getPos returns the position from the response.
 */
package com.newland.mpos.payswiff.me.file;

import com.newland.mpos.payswiff.me.command.codec.NumberCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * 获取文件指针位置.
 */
@CommandEntity(code = {(byte) 0xC1, 0x0A},responseClass = GetFilePos.GetFilePosResponse.class)
public class GetFilePos extends AbstractCommand{

	@CommandField(name = "文件句柄", index = 0, maxLength = 2, minLength = 2, codec = NumberCodec.class)
	public int handle;

	public GetFilePos(int handle){
		this.handle = handle;
	}

	@ResponseEntity
	public static class GetFilePosResponse extends CommandResponse{
		/**
		 * Encoded with NumberCodec at fixed length 2, the same width as the handle and the seek
		 * offset.
		 */
		@CommandField(name = "指针位置", index = 0, maxLength = 2, minLength = 2, codec = NumberCodec.class)
		public int position;
		public int getPosition(){
			return position;
		}
	}
}
