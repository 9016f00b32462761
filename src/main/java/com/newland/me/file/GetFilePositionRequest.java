/*
 * Asks for the current pointer position of an open file: the request sends the 2-byte handle, and
 * the response decodes a 2-byte numeric position that DeviceFile.getPos returns.
 */
package com.newland.me.file;

import com.newland.me.codec.NumericCodec;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.request.AbstractRequest;

/**
 * 获取文件指针位置
 *
 */
@CommandDefinition(commandCode = { (byte) 0xc1, 0x0a }, responseClass = GetFilePositionRequest.GetFilePositionResponse.class)
public class GetFilePositionRequest extends AbstractRequest {
	@ResponseEntity
	public static class GetFilePositionResponse extends AbstractResponse {
		/**
		 * Uses the same fixed 2-byte width that the other file commands use for handles.
		 */
		@CommandField(description="指针位置",index=0,maxLen=2,fixedLen=2,serializer=NumericCodec.class)
		public int position;

		public int getPosition() {
			return position;
		}
	}

	@CommandField(description="文件句柄",index=0,maxLen=2,fixedLen=2,serializer=NumericCodec.class)
	public int handle;

	public GetFilePositionRequest(int handle) {
		super();
		this.handle = handle;
	}
}
