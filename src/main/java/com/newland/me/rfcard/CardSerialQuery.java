/*
 * Sends the 0xe2 0x11 instruction with no parameters of its own and reads the card's internal
 * serial number, up to 200 bytes, into CardSerialResult. The class declares no fields or
 * constructor, so only the default one exists.
 */
package com.newland.me.rfcard;

import com.newland.me.codec.ByteArrayCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * type-M 卡序列号查询(对应于指令集0xe211）<br>
 * 
 */
@CommandEntity(commandCode = { (byte) 0xe2, 0x11 }, responseClass = CardSerialQuery.CardSerialResult.class)
public class CardSerialQuery extends AbstractCommand {
	@ResponseEntity
	public static class CardSerialResult extends CommandResponse {

		/**
		 * 卡内部序列号
		 */
		@InstructionField(name = "卡内部序列号", index = 0, maxLen = 200, serializer = ByteArrayCodec.class)
		public byte[] serial;

		/**
		 * Returns the stored array itself, not a copy.
		 */
		public byte[] getSerial() {
			return serial;
		}

	}
}
