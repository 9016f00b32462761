/*
 * Defines the TUSN query as an annotated command. The engine takes the code and the reply class
 * from @CommandEntity and sends no request fields. It decodes the reply into Response field by
 * field in index order.
 */
package com.newland.driver.msg.device;

import com.newland.me.codec.StringCodec;
import com.newland.mtypex.command.DeviceCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * Asks the device for its terminal unique serial number (TUSN). Code 1A 2C; no data; the reply is a
 * 2-character answer code ("00" when the device has one) and the TUSN.
 */
@CommandEntity(code = { 0x1a, 0x2c }, responseClass = TusnQuery.Response.class)
public class TusnQuery extends DeviceCommand {

	@ResponseEntity
	public static class Response extends CommandResponse {

		/**
		 * Fixed two-character field decoded first; tusn is taken from the bytes after it.
		 */
		@InstructionField(name = "应答码", index = 0, maxLen = 2, fixLen = 2, serializer = StringCodec.class)
		public String answerCode;

		/**
		 * Variable length, at most 64 bytes, decoded as GBK text.
		 */
		@InstructionField(name = "TUSN", index = 1, maxLen = 64, serializer = StringCodec.class)
		public String tusn;

		public String getAnswerCode() {
			return answerCode;
		}

		public String getTusn() {
			return tusn;
		}
	}
}
