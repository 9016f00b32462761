/*
 * Searches for a contactless card with command 0xE2, 19. The request carries no fields and uses
 * the default constructor. The reply starts with a one-byte card type, decoded by RfCardTypeCodec,
 * followed by the card serial number.
 */
package com.newland.me.rfcard;

import com.newland.me.codec.ByteArrayCodec;
import com.newland.mtype.module.common.rfcard.RFCardType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.codec.AbstractIntegerishEnumCodec;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.InstructionField;

@com.newland.mtypex.protocol.CommandEntity(command = {(byte) '\u00e2', (byte) 19}, response = com.newland.me.rfcard.RfCardSearch.RfCardSearchResponse.class)
public class RfCardSearch extends AbstractCommand {

	@com.newland.mtypex.protocol.ResponseEntity
	public static class RfCardSearchResponse extends AbstractResponse {

		/**
		 * 卡类型
		 */
		@InstructionField(description = "", index = 0, maxLen = 1, minLen = 1, serializer = RfCardTypeCodec.class)
		public RFCardType rfCardType;

		/**
		 * 卡序列号
		 */
		@InstructionField(description = "", index = 1, maxLen = 1024, serializer = ByteArrayCodec.class)
		public byte[] cardSerialNo;

		public RFCardType getRfCardType() {
			return rfCardType;
		}

		/**
		 * Returns the field itself, not a copy. With no minimum length set, the serial number can
		 * run up to 1024 bytes.
		 */
		public byte[] getCardSerialNo() {
			return cardSerialNo;
		}
	}

	// Lists three one-byte codes, 10, 11 and 12, for RFCardType.
	public static class RfCardTypeCodec extends AbstractIntegerishEnumCodec {

		public RfCardTypeCodec() {
			super(RFCardType.class, new byte[][]{{10}, {11}, {12}});
		}
	}

}
