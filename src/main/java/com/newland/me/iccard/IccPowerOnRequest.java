/*
 * Powers on the IC card in a slot: the request sends the slot and card type as one byte each, and
 * the response returns the card's ATR bytes, up to 200.
 */
package com.newland.me.iccard;

import com.newland.me.codec.ByteArrayCodec;
import com.newland.me.command.codec.ICCardSlotCodec;
import com.newland.me.command.codec.ICCardTypeCodec;
import com.newland.mtype.module.common.iccard.ICCardSlot;
import com.newland.mtype.module.common.iccard.ICCardType;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.request.AbstractRequest;

/**
 *ICC卡上电指令
 *
 */
@CommandDefinition(commandCode = { (byte) -31, 0x03 }, responseClass = IccPowerOnRequest.IccPowerOnResponse.class)
public class IccPowerOnRequest extends AbstractRequest {
	@ResponseEntity
	public static class IccPowerOnResponse extends AbstractResponse {
		/**
		 * No fixed length is declared, unlike the slot and type fields, so the array size follows
		 * what the device returns, up to 200 bytes.
		 */
		@CommandField(description = "ATR", index = 0, maxLen = 200, serializer=ByteArrayCodec.class)
		public byte[] atr;

		public byte[] getAtr() {
			return atr;
		}
	}

	@CommandField(description = "卡Slot", index = 0, maxLen = 1, fixedLen = 1, serializer=ICCardSlotCodec.class)
	public ICCardSlot slot;
	
	@CommandField(description = "卡类型", index = 1, maxLen = 1, fixedLen = 1, serializer=ICCardTypeCodec.class)
	public ICCardType iCCardType;

	public IccPowerOnRequest(ICCardSlot slot,ICCardType iCCardType) {
		super();
		this.slot = slot;
		this.iCCardType = iCCardType;
	}
}
