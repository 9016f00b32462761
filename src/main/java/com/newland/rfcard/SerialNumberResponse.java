/*
 * Declares the command tagged with code bytes 0xE2 0x11, which extends AbstractRequest but carries
 * no request fields. The nested SerialNumberInfo reads back a card serial number of up to 200
 * bytes.
 */
package com.newland.rfcard;

import com.newland.device.codec.ByteArraySerializer;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.request.AbstractRequest;

/**
 * 获取卡内部序列号
 * 
 * 
 */
@CommandEntity(code = { (byte) 0xE2, 0x11 }, responseClass = SerialNumberResponse.SerialNumberInfo.class)
public class SerialNumberResponse extends AbstractRequest {

	@ResponseEntity
	public static class SerialNumberInfo extends AbstractResponse {

		/**
		 * 卡内部序列号
		 */
		@InstructionField(description = "卡内部序列号", index = 0, maxLen = 200, serializer = ByteArraySerializer.class)
		public byte[] serial;

		/**
		 * Returns the stored array itself, not a copy.
		 */
		public byte[] getSerial() {
			return serial;
		}
		
		
		

	}
}
