/*
 * Describes moving the file pointer of an open file. The request lists handle, offset and mode in
 * index order, and the response declares no fields.
 */
package com.newland.mpos.payswiff.me.file;

import com.newland.mpos.payswiff.me.message.codec.IntCodec;
import com.newland.mpos.payswiff.me.command.codec.NumberCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * 设置文件指针位置.
 *
 */
@CommandEntity(code = {(byte) 0xC1, 0x05},responseClass = SeekFile.SeekFileResponse.class)
public class SeekFile extends AbstractCommand{
	@CommandField(name = "文件句柄", index = 0, maxLength = 2, minLength = 2, codec = NumberCodec.class)
	public int handle;
	// The offset is encoded at fixed length 2 by NumberCodec, the same width as the handle.
	@CommandField(name = "位移数", index = 1, maxLength = 2, minLength = 2, codec = NumberCodec.class)
	public int offset ;
	// A single IntCodec unit. DeviceFileHandle.setPos always sends 0x01 here and passes its own
	// argument as the offset.
	@CommandField(name = "偏移模式", index = 2, maxLength = 1, minLength = 1, codec = IntCodec.class)
	public int mode;

	public SeekFile(int handle,int offset,int mode){
		this.handle = handle;
		this.offset = offset ;
		this.mode = mode;
	}
	/**
	 * 设置文件指针位置应答
	 */
	@ResponseEntity
	public static class SeekFileResponse extends CommandResponse{

	}
}
