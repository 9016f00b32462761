/*
 * Packet for sub-command 0x1D 0x06 that sends parameter data built by the caller as one
 * variable-length byte field of up to 4000 bytes; the response has no fields.
 */
package com.newland.trade.message.system;

import com.newland.mtypex.command.Field;
import com.newland.mtypex.command.ResponseDefinition;
import com.newland.mtypex.command.ResponsePacket;
import com.newland.mtypex.command.SubCommand;
import com.newland.mtypex.device.Packet;
import com.newland.device.codec.ByteArraySerializer;

/**
 * 方法: 外设参数设置请求 指令: 29 子指令: 0x06
 */
@SubCommand(value = { 0x1D, 0x06 }, resp = ParamsSetRequest.ParamsSetResponse.class)
public class ParamsSetRequest extends Packet {
	@Field(name = "参数数据", index = 0, maxLength = 4000, serializer = ByteArraySerializer.class)
	public byte[] Params;

	// The caller's array is stored by reference as given.
	public ParamsSetRequest(byte[] Params){
		this.Params = Params;
	}

	@ResponseDefinition
	public static class ParamsSetResponse extends ResponsePacket {

	}

}
