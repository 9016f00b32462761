/*
 * Requests data from the device with code 0x1C 0x09, choosing what to return by an EmvDataType
 * mode encoded in one byte by DataTypeWorkingModeCodec. The response hands back up to 1024
 * returned bytes raw, leaving any parsing to the caller.
 */
package com.newland.me.emv;

import com.newland.me.codec.ByteArrayCodec;
import com.newland.me.emv2.DataTypeCommand.DataTypeWorkingModeCodec;
import com.newland.mtype.module.common.emv.EmvDataType;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.request.CommandRequest;

@CommandEntity(code = { 0x1C, 0x09 }, responseClass = EmvDataRequest.EmvDataResponse.class)
public class EmvDataRequest extends CommandRequest {
	@CommandField(description = "模式", index = 0, maxLength = 1, minLength = 1, codec = DataTypeWorkingModeCodec.class)
	public EmvDataType mode;

	public EmvDataRequest(EmvDataType mode){
		this.mode = mode;
	}

	@ResponseEntity
	public static class EmvDataResponse extends CommandResponse {

		@CommandField(description = "返回数据",index = 0,maxLength = 1024,codec= ByteArrayCodec.class)
		public byte[] data;

		/**
		 * Returns the array itself, not a copy.
		 */
		public byte[] getData() {
			return data;
		}
	}
}
