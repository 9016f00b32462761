/*
 * Describes sending one APDU to an IC card. The request names the slot and card type, then carries
 * the raw command bytes, and the response returns the card's reply bytes unparsed. Slot and type
 * go through the same codecs used by the power and slot configuration commands.
 */
package com.newland.mpos.payswiff.me.icc;

import com.newland.mpos.payswiff.me.message.codec.BytesCodec;
import com.newland.me.command.codec.ICCardSlotCodec;
import com.newland.me.command.codec.ICCardTypeCodec;
import com.newland.mtype.module.common.iccard.ICCardSlot;
import com.newland.mtype.module.common.iccard.ICCardType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * Icc Apdu 运行.
 */

@CommandEntity(code = {(byte) 0xE1, 0x05},responseClass = IccApdu.IccApduResponse.class)
public class IccApdu extends AbstractCommand {
	// Slot sits at index 0 and card type at index 1, each at fixed length 1.
	@CommandField(name = "卡Slot", index = 0, maxLength = 1, minLength = 1, codec = ICCardSlotCodec.class)
	public ICCardSlot slot;
	@CommandField(name = "卡类型", index = 1, maxLength = 1, minLength = 1, codec = ICCardTypeCodec.class)
	public ICCardType iCCardType;
	// Raw command bytes, at most 1024 long with no minimum.
	@CommandField(name = "数据", index = 2, maxLength = 1024, codec = BytesCodec.class)
	public byte[] req;

	public IccApdu(ICCardSlot slot, ICCardType iCCardType, byte[] reqApdu) {
		this.slot = slot;
		this.iCCardType = iCCardType;
		this.req = reqApdu;
	}


	/**
	 * Icc Apdu 运行应答
	 */
	@ResponseEntity
	public static class IccApduResponse extends CommandResponse {
		/**
		 * Reply bytes up to 1024 long; getResponse returns this array itself, not a copy.
		 */
		@CommandField(name = "应答数据", index = 0, maxLength = 1024, codec = BytesCodec.class)
		public byte[] response;

		public byte[] getResponse() {
			return response;
		}
	}
}
