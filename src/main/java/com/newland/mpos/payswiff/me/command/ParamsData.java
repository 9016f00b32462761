package com.newland.mpos.payswiff.me.command;

import com.newland.mpos.payswiff.me.protocol.serializer.ByteArraySerializer;
import com.newland.mpos.payswiff.mtypex.base.AbstractCommand;
import com.newland.mpos.payswiff.mtypex.meta.CommandEntity;
import com.newland.mpos.payswiff.mtypex.meta.CommandResponse;
import com.newland.mpos.payswiff.mtypex.meta.FieldEntity;
import com.newland.mpos.payswiff.mtypex.meta.ResponseEntity;

/**
 * 功能：下传应用数据<br/>
 */
@CommandEntity(code = {0x1D, 0x06}, responseClass = ParamsData.ParamsDataResponse.class)
public class ParamsData extends AbstractCommand {
	// The array is stored by reference and packed as one variable-length field of up to 1024
	// bytes.
	public ParamsData(byte[] Params) {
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
