/*
 * Sets which card type a slot works with: the request sends the slot and card type as one byte
 * each, through the same codecs the power and APDU requests use, and the response has no fields.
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
 * 设置ICC卡槽类型
 *
 */
@CommandDefinition(commandCode = { (byte) -31, 0x02 }, responseClass = IccSlotTypeRequest.IccSlotTypeResponse.class)
public class IccSlotTypeRequest extends AbstractRequest {
	// No reply data is decoded.
	@ResponseEntity
	public static class IccSlotTypeResponse extends AbstractResponse {

	}

	@CommandField(description = "卡槽类型", index = 0, maxLen = 1, fixedLen = 1, serializer=ICCardSlotCodec.class)
	public ICCardSlot slot;
	@CommandField(description = "卡类型", index = 1, maxLen = 1, fixedLen = 1, serializer=ICCardTypeCodec.class)
	public ICCardType iccardType;

	public IccSlotTypeRequest(ICCardSlot slot, ICCardType iccardType) {
		super();
		this.slot = slot;
		this.iccardType = iccardType;
	}
}
