/*
 * Turns one or more card types into the search-type bytes and sends them with a fixed two-length
 * timeout. The reply decodes the found card's type, a serial number of up to 200 bytes and an ATS
 * of up to 256 bytes. toBytes is shared with PowerOnExCmd.
 */
package com.newland.me.rfcard;

import com.newland.me.codec.ByteArrayCodec;
import com.newland.me.codec.NumericCodec;
import com.newland.me.codec.RFCardTypeConverter;
import com.newland.mtype.module.common.rfcard.RFCardType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

import java.io.ByteArrayOutputStream;

/**
 * 非接卡寻卡并上电: searches for a card of the given types and powers it on; the reply carries
 * the card's type, serial number and ATS.
 * Command code E2 01.
 */
@CommandEntity(commandCode = { (byte) 0xe2, 0x01 }, responseClass = PowerOnCmd.PowerOnResponse.class)
public class PowerOnCmd extends AbstractCommand {

	/**
	 * 寻卡类型: one byte per card type, each written as RFCardSearchCommand writes its card type.
	 */
	@InstructionField(name = "寻卡类型", index = 0, maxLen = 8, serializer = ByteArrayCodec.class)
	public byte[] rfCardTypes;

	@InstructionField(name = "超时时间", index = 1, maxLen = 2, fixLen = 2, serializer = NumericCodec.class)
	public int timeout;

	// Wraps the single type in a one-element array and otherwise behaves like the array form.
	public PowerOnCmd(RFCardType rfCardType, int timeout, String reserved) {
		this(new RFCardType[] { rfCardType }, timeout);
	}

	// The encoded types must fit the 8-byte field.
	public PowerOnCmd(RFCardType[] rfCardTypes, int timeout) {
		this.rfCardTypes = toBytes(rfCardTypes);
		this.timeout = timeout;
	}

	/**
	 * Writes each card type as RFCardSearchCommand's request writes its one card type.
	 */
	public static byte[] toBytes(RFCardType[] rfCardTypes) {
		// Writes the codes in array order, so the order of types is kept. An empty array gives an
		// empty field; a null array throws NullPointerException.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		RFCardTypeConverter converter = new RFCardTypeConverter();
		for (RFCardType type : rfCardTypes) {
			try {
				byte[] code = converter.serialize(type);
				out.write(code, 0, code.length);
			} catch (Exception e) {
				throw new IllegalArgumentException("card type " + type, e);
			}
		}
		return out.toByteArray();
	}

	@ResponseEntity
	public static class PowerOnResponse extends CommandResponse {

		/**
		 * One byte, read with the same codec RFCardSearchCommand uses for its card type.
		 */
		@InstructionField(name = "卡类型", index = 0, maxLen = 1, fixLen = 1, serializer = RFCardSearchCommand.RFCardTypeCodec.class)
		public RFCardType rfCardType;

		@InstructionField(name = "卡序列号", index = 1, maxLen = 200, serializer = ByteArrayCodec.class)
		public byte[] cardSerialNo;

		@InstructionField(name = "ATS", index = 2, maxLen = 256, serializer = ByteArrayCodec.class)
		public byte[] ats;

		public RFCardType getRfCardType() {
			return rfCardType;
		}

		public byte[] getCardSerialNo() {
			return cardSerialNo;
		}

		public byte[] getAts() {
			return ats;
		}
	}
}
