/*
 * Moves the pointer of an open file: the request sends the handle and the offset in two bytes
 * each, then a one-byte seek mode, and the response is empty.
 */
package com.newland.me.file;

import com.newland.me.codec.IntegerSerializer;
import com.newland.me.codec.NumericCodec;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.request.AbstractRequest;

/**
 * 调整指针位置
 *
 */
@CommandDefinition(commandCode = { (byte) 0xc1, 0x05 }, responseClass = SeekFileRequest.SeekFileResponse.class)
public class SeekFileRequest extends AbstractRequest {
	@ResponseEntity
	public static class SeekFileResponse extends AbstractResponse {
		
	}
	@CommandField(description="文件句柄",index=0,maxLen=2,fixedLen=2,serializer=NumericCodec.class)
	public int handle;
	
	// Two fixed bytes, so an offset must fit in that width as NumericCodec writes it.
	@CommandField(description="位移数",index=1,maxLen=2,fixedLen=2,serializer=NumericCodec.class)
	public int offset;
	
	// DeviceFile.setPos passes 1 here and its target position as the offset.
	@CommandField(description="偏移模式",index=2,maxLen=1,fixedLen=1,serializer=IntegerSerializer.class)
	public int seekMode;
	
	public SeekFileRequest(int handle, int offset, int seekMode) {
		super();
		this.handle = handle;
		this.offset = offset;
		this.seekMode = seekMode;
	}
	
	

}
