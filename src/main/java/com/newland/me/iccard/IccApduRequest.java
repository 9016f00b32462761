/*
 * Sends an APDU to an IC card: the request carries the slot and card type, one byte each through
 * their codecs, then the command bytes up to 1024. The response holds the card's reply bytes, also
 * up to 1024. The slot and type select which card the data goes to.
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
 * 发送APDU指令
 *
 */
@CommandDefinition(commandCode = { (byte) -31, 0x05 }, responseClass = IccApduRequest.IccApduResponse.class)
public class IccApduRequest extends AbstractRequest {
	@ResponseEntity
	public static class IccApduResponse extends AbstractResponse {
		@CommandField(description="应答数据",index=0,maxLen=1024,serializer=ByteArrayCodec.class)
		public byte[] response;

		public byte[] getResponse() {
			return response;
		}
	}

	@CommandField(description = "卡Slot", index = 0, maxLen = 1, fixedLen = 1, serializer=ICCardSlotCodec.class)
	public ICCardSlot slot;
	@CommandField(description = "卡类型", index = 1, maxLen = 1, fixedLen = 1, serializer=ICCardTypeCodec.class)
	public ICCardType iCCardType;
	// Raw APDU bytes go through ByteArrayCodec and are placed after the slot and type fields.
	@CommandField(description="数据",index=2,maxLen=1024,serializer=ByteArrayCodec.class)
	public byte[] req;

	public IccApduRequest(ICCardSlot slot,ICCardType iCCardType, byte[] req) {
		super();
		this.slot = slot;
		this.iCCardType = iCCardType;
		this.req = req;
	}
}
