/*
 * Powers off the IC card in one slot: the request sends the slot and then the card type, each as a
 * single byte written by its codec, and the response has no fields.
 */
package com.newland.me.iccard;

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
 *ICC卡下电指令
 *
 */
@CommandDefinition(commandCode = { (byte) -31, 0x04 }, responseClass = IccPowerOffRequest.IccPowerOffResponse.class)
public class IccPowerOffRequest extends AbstractRequest {
	// No body is decoded from the reply.
	@ResponseEntity
	public static class IccPowerOffResponse extends AbstractResponse {

	}

	@CommandField(description = "卡Slot", index = 0, maxLen = 1, fixedLen = 1, serializer=ICCardSlotCodec.class)
	public ICCardSlot slot;
	
	@CommandField(description = "卡类型", index = 1, maxLen = 1, fixedLen = 1, serializer=ICCardTypeCodec.class)
	public ICCardType iCCardType;

	public IccPowerOffRequest(ICCardSlot slot,ICCardType iCCardType) {
		super();
		this.slot = slot;
		this.iCCardType = iCCardType;
	}
}
