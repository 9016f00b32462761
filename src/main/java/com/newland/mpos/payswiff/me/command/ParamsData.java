/*
 * Defines command 1D 06, which sends one caller-supplied block of parameter bytes, up to 1024 by
 * its maxLen, and expects a response with no fields.
 */
package com.newland.mpos.payswiff.me.command;

import com.newland.device.codec.ByteArraySerializer;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.meta.FieldEntity;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * 功能：下传应用数据<br/>
 */
@CommandEntity(code = {0x1D, 0x06}, responseClass = ParamsData.ParamsDataResponse.class)
public class ParamsData extends AbstractCommand {
	public ParamsData(byte[] Params) {
		// Stores the caller's array as it is, with no copy and no length check.
		this.Params = Params;
	}

	/**
	 * 单个参数最大长度1024<br>
	 */
	@FieldEntity(name = "参数数据", index = 0, maxLen = 1024, serializer = ByteArraySerializer.class)
	public byte[] Params;

	@ResponseEntity
	public static class ParamsDataResponse extends CommandResponse {

	}

}
