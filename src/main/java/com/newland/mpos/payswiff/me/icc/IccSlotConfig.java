/*
 * Describes configuring an IC card slot for a card type. The request sends the slot and type
 * through the same fixed-length codecs as the power and APDU commands, and the response declares
 * no fields.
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
 * Iccslot 配置.
 */

@CommandEntity(code = {(byte) 0xE1, 0x02},responseClass = IccSlotConfig.IccSlotConfigResponse.class)
public class IccSlotConfig extends AbstractCommand {
	// Index 0 is the slot and index 1 the type, each fixed at length 1.
	@CommandField(name = "卡槽类型", index = 0, maxLength = 1, minLength = 1, codec = ICCardSlotCodec.class)
	public ICCardSlot slot;
	@CommandField(name = "卡类型", index = 1, maxLength = 1, minLength = 1, codec = ICCardTypeCodec.class)
	public ICCardType iccardType;

	// Stores both values as given, without checks.
	public IccSlotConfig(ICCardSlot slot, ICCardType iccardType) {
		this.slot = slot;
		this.iccardType = iccardType;
	}


	/**
	 * slot配置应答
	 */
	@ResponseEntity
	public static class IccSlotConfigResponse extends CommandResponse {

	}
}
