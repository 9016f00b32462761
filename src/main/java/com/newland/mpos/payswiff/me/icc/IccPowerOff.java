/*
 * Describes the request that powers off the card in a given slot. It carries only the slot and
 * card type, each a fixed length of 1 through its codec, and its response declares no fields.
 */
package com.newland.mpos.payswiff.me.icc;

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
 * Icc Power Off.
 */

@CommandEntity(code = {(byte) 0xE1, 0x04},responseClass = IccPowerOff.IccPowerOffResponse.class)
public class IccPowerOff extends AbstractCommand {
	// Slot comes before card type in index order, matching IccPowerOn and IccApdu.
	@CommandField(name = "卡Slot", index = 0, maxLength = 1, minLength = 1, codec = ICCardSlotCodec.class)
	public ICCardSlot slot;
	@CommandField(name = "卡类型", index = 1, maxLength = 1, minLength = 1, codec = ICCardTypeCodec.class)
	public ICCardType iCCardType;

	// Both values are stored as given; the constructor checks neither for null.
	public IccPowerOff(ICCardSlot slot, ICCardType iCCardType) {
		this.slot = slot;
		this.iCCardType = iCCardType;
	}


	/**
	 * Power Off 应答
	 */
	@ResponseEntity
	public static class IccPowerOffResponse extends CommandResponse {

	}
}
