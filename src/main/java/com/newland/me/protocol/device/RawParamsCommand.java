/*
 * Wraps one byte field, set by the constructor, under command code 0x1D 0x06; the response type
 * declares no fields.
 */
package com.newland.me.protocol.device;

import com.newland.me.codec.ByteArrayCodec;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.request.CommandRequest;

/**
 * Sends raw parameter data to the device.
 */
@CommandEntity(code = { 0X1D, 0X06 }, responseClass = RawParamsCommand.RawParamsResponse.class)
public class RawParamsCommand extends CommandRequest {
	
	@CommandField(description = "参数数据", index = 0, maxLength = 1024, codec = ByteArrayCodec.class)
	public byte[] Params;

	// Keeps the caller's array as given, with no copy and no length check in this constructor
	// against the field's 1024 limit.
	public RawParamsCommand(byte[] Params) {
		this.Params = Params;

	}

	@ResponseEntity
	public static class RawParamsResponse extends CommandResponse {
	}

}
