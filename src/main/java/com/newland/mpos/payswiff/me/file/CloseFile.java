/*
 * Describes the close-file request sent to the device. It carries only the handle from an earlier
 * OpenFile response, and its response class declares no fields of its own.
 */
package com.newland.mpos.payswiff.me.file;

import com.newland.mpos.payswiff.me.command.codec.NumberCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * 关闭文件.
 * @see OpenFile
 */
@CommandEntity(code = {(byte) 0xC1, 0x02},responseClass = CloseFile.CloseFileResponse.class)
public class CloseFile extends AbstractCommand{
	// Encoded with NumberCodec at a fixed length of 2, because min and max length are equal.
	// DeviceFileHandle passes the value it read from OpenFileResponse.
	@CommandField(name = "文件句柄", index = 0, maxLength = 2, minLength = 2, codec = NumberCodec.class)
	public int handle;

	public CloseFile(int handle){
		this.handle = handle;
	}
	/**
	 * 关闭文件应答
	 */
	@ResponseEntity
	public static class CloseFileResponse extends CommandResponse{

	}
}
