/*
 * Builds the card search command tagged with code bytes 0xE2 0x10, sending the card type to look
 * for and a timeout. The nested SearchCardResponse reads back the card type found, a serial number
 * of up to 200 bytes and a fixed two-byte ATQA. The request encodes its card type through
 * RFCardTypeSerializer, while the response decodes it through the nested RFCardTypeConverter.
 */
package com.newland.rfcard;

import com.newland.device.codec.RFCardTypeSerializer;
import com.newland.device.codec.ShortField;
import com.newland.device.codec.ByteArraySerializer;
import com.newland.mtype.module.common.rfcard.RFCardType;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.request.AbstractRequest;
import com.newland.mtypex.serializer.EnumSerializer;

/**
 * 寻卡请求信息。<br>
 * 指令代码：0xE2<br>
 * 功能字节：0x10
 *
 */
@CommandEntity(code = { (byte) 0xE2, 0x10 }, responseClass = SearchCardRequest.SearchCardResponse.class)
public class SearchCardRequest extends AbstractRequest {
	/**
	 * 寻卡类型
	 */
	@InstructionField(description = "寻卡类型", index = 0, maxLen = 1, fixLen = 1, serializer = RFCardTypeSerializer.class)
	public RFCardType rfCardType;
	/**
	 * 超时时间
	 */
	@InstructionField(description = "超时时间", index = 1, maxLen = 2, fixLen = 2, serializer = ShortField.class)
	public int timeOut;

	/**
	 * 寻卡响应
	 *
	 */
	@ResponseEntity
	public static class SearchCardResponse extends AbstractResponse {
		/**
		 * 卡类型
		 */
		@InstructionField(description = "卡类型", index = 0, maxLen = 1, fixLen = 1, serializer = RFCardTypeConverter.class)
		public RFCardType rfCardType;
		/**
		 * 卡内部序列号
		 */
		@InstructionField(description = "卡内部序列号", index = 1, maxLen = 200, serializer = ByteArraySerializer.class)
		public byte[] serial;
		/**
		 * 响应ATQA
		 */
		@InstructionField(description = "ATQA", index = 2, maxLen = 2, fixLen = 2, serializer = ByteArraySerializer.class)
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

	/**
	 *Seek Card Request
	 * @param rfCardType
	 *            ：寻卡类型
	 * @param timeOut
	 *            ：寻卡超时时间
	 */
	public SearchCardRequest(RFCardType rfCardType, int timeOut) {
		// timeOut is an int but is annotated for ShortField with a fixed length of two bytes.
		this.rfCardType = rfCardType;
		this.timeOut = timeOut;
	}

	/**
	 * 卡类型转换器。
	 *
	 *
	 */
	public static class RFCardTypeConverter extends EnumSerializer {

		/**
		 * RFCardTypeConverter
		 */
		public RFCardTypeConverter() {
			// EnumSerializer is given the RFCardType enum class and three one-byte codes, matching
			// the single byte the response's card type field is given.
			super(RFCardType.class, new byte[][] { { 0x0A }, { 0x0B }, { 0x0C } });
		}
	}

}
