/*
 * Sends the 0xe2 0x10 card-search instruction with a card type and a two-byte timeout. It reads
 * back the detected card's type, its internal serial number of up to 200 bytes and a two-byte
 * ATQA. The outgoing type is encoded by RFCardTypeConverter, but the reply's type is decoded by
 * the nested RFCardTypeCodec, so the two directions use separate mappings.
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
import com.newland.mtypex.serializer.EnumMappingSerializer;

/**
 * Type-M 寻卡命令(对应于指令集0xe210）<br>
 * 
 */
@CommandEntity(commandCode = { (byte) 0xe2, 0x10 }, responseClass = RFCardSearchCommand.RFCardSearchResult.class)
public class RFCardSearchCommand extends AbstractCommand {

	/**
	 * 寻卡类型
	 */
	@InstructionField(name = "寻卡类型", index = 0, maxLen = 1, fixLen = 1, serializer = RFCardTypeConverter.class)
	public RFCardType rfCardType;

	/**
	 * 超时时间
	 */
	@InstructionField(name = "超时时间", index = 1, maxLen = 2, fixLen = 2, serializer = NumericCodec.class)
	public int timeOut;

	/**
	 * constructor
	 */
	public RFCardSearchCommand(RFCardType rfCardType, int timeOut) {
		// Both values are stored unchecked, and NumericCodec encodes timeOut into two bytes.
		this.rfCardType = rfCardType;
		this.timeOut = timeOut;
	}

	// spec
	@ResponseEntity
	public static class RFCardSearchResult extends CommandResponse {

		/**
		 * 
		 * 寻卡结果
		 * 
		 */
		@InstructionField(name = "卡类型", index = 0, maxLen = 1, fixLen = 1, serializer = RFCardTypeCodec.class)
		public RFCardType rfCardType;

		/**
		 * 
		 * 卡内部序列号
		 * 
		 */
		@InstructionField(name = "卡内部序列号", index = 1, maxLen = 200, serializer = ByteArrayCodec.class)
		public byte[] serial;

		/**
		 * 
		 * ATQA
		 * 
		 */
		@InstructionField(name = "ATQA", index = 2, maxLen = 2, fixLen = 2, serializer = ByteArrayCodec.class)
		public byte[] atqa;

		public byte[] getAtqa() {
			return atqa;
		}

		public byte[] getSerial() {
			return serial;
		}

		public RFCardType getRfCardType() {
			return rfCardType;
		}

	}

	// Maps RFCardType to and from the single bytes 0x0a, 0x0b and 0x0c through
	// EnumMappingSerializer. In this file it decodes only the response's rfCardType field.
	public static class RFCardTypeCodec extends EnumMappingSerializer {

		public RFCardTypeCodec() {
			super(RFCardType.class, new byte[][] { new byte[] { 0x0a }, new byte[] { 0x0b },
					new byte[] { 0x0c } });
		}

	}

}
