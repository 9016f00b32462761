/*
 * Describes the request that powers on the card in a given slot and type, and returns the card's
 * answer to reset as raw bytes. It shares its request layout with IccPowerOff: slot at index 0,
 * type at index 1.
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
 * Icc Power On.
 */

@CommandEntity(code = {(byte) 0xE1, 0x03},responseClass = IccPowerOn.IccPowerOnResponse.class)
public class IccPowerOn extends AbstractCommand {
	@CommandField(name = "卡Slot", index = 0, maxLength = 1, minLength = 1, codec = ICCardSlotCodec.class)
	public ICCardSlot slot;
	@CommandField(name = "卡类型", index = 1, maxLength = 1, minLength = 1, codec = ICCardTypeCodec.class)
	public ICCardType iCCardType;

	public IccPowerOn(ICCardSlot slot, ICCardType iCCardType) {
		this.slot = slot;
		this.iCCardType = iCCardType;
	}


	/**
	 * Power On 应答
	 */
	@ResponseEntity
	public static class IccPowerOnResponse extends CommandResponse {
		/**
		 * ATR bytes are limited to a maximum of 200 with no minimum, so the array length follows
		 * what the card sent.
		 */
		@CommandField(name = "ATR", index = 0, maxLength = 200, codec = BytesCodec.class)
		public byte[] atr;

		/**
		 * Returns the stored array without copying or parsing it.
		 */
		public byte[] getAtr() {
			return atr;
		}
	}
}
