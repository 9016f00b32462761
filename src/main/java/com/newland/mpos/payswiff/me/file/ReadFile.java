/*
 * Describes reading a number of bytes from the current position of an open file. The request
 * carries the handle, then the length. The response carries the bytes read, which
 * DeviceFileHandle.read copies into the caller's buffer.
 */
package com.newland.mpos.payswiff.me.file;

import com.newland.mpos.payswiff.me.message.codec.BytesCodec;
import com.newland.mpos.payswiff.me.command.codec.NumberCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * 从文件中当前位置读取指定的长度.
 */
@CommandEntity(code = {(byte) 0xC1, 0x03},responseClass = ReadFile.ReadFileResponse.class)
public class ReadFile extends AbstractCommand{
	@CommandField(name = "文件句柄", index = 0, maxLength = 2, minLength = 2, codec = NumberCodec.class)
	public int handle;
	// DeviceFileHandle.read sets this from buffer.length; it is encoded at fixed length 2.
	@CommandField(name = "读取长度", index = 1, maxLength = 2, minLength = 2, codec = NumberCodec.class)
	public int length;

	public ReadFile(int handle,int length){
		this.handle = handle;
		this.length = length;
	}
	/**
	 * 从文件中当前位置读取指定的长度应答
	 */
	@ResponseEntity
	public static class ReadFileResponse extends CommandResponse{
		/**
		 * At most 1024 with no minimum, so the array can be shorter than the requested length.
		 */
		@CommandField(name = "读取的数据", index = 0, maxLength = 1024, codec = BytesCodec.class)
		public byte[] data;

		public byte[] getData(){
			return data;
		}

	}
}
