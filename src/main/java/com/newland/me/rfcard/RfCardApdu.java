package com.newland.me.rfcard;

import com.newland.me.codec.ByteArrayCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.InstructionField;

@com.newland.mtypex.protocol.CommandEntity(command = {(byte) '\u00e2', '\u0003'}, response = com.newland.me.rfcard.RfCardApdu.RfCardApduResponse.class)
public class RfCardApdu extends AbstractCommand {

	/**
	 * 请求数据
	 */
	@InstructionField(description = "", index = 0, maxLen = 1024, serializer = ByteArrayCodec.class)
	public byte[] req;

	public RfCardApdu(byte[] req) {
		this.req = req;
	}

	@com.newland.mtypex.protocol.ResponseEntity
	public static class RfCardApduResponse extends AbstractResponse {
		/**
		 * 响应数据
		 */
		@InstructionField(description = "", index = 0, maxLen = 1024, serializer = ByteArrayCodec.class)
		public byte[] data;

		public byte[] getData() {
			return data;
		}
	}
}
