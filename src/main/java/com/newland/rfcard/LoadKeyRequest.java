/*
 * Builds the command tagged with code bytes 0xE2 0x05, which writes an RF card key into a storage
 * slot of the interface chip. It sends one byte of key mode, one byte of slot index, then the key.
 * The LoadKeyInfo response declares no fields.
 */
package com.newland.rfcard;

import com.newland.device.codec.ByteArraySerializer;
import com.newland.device.codec.IntegerSerializer;
import com.newland.device.codec.RFKeyModeSerializer;
import com.newland.mtype.module.common.rfcard.RFKeyMode;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.request.AbstractRequest;

/**
 * 写rfcard密钥
 *
 *
 */
@CommandEntity(code = { (byte) 0xE2, 0x05 }, responseClass = LoadKeyRequest.LoadKeyInfo.class)
public class LoadKeyRequest extends AbstractRequest {

	/**
	 * keyMode key模式
	 */
	@InstructionField(description = "KEY模式", index = 0, maxLen = 1, fixLen = 1, serializer = RFKeyModeSerializer.class)
	public RFKeyMode keyMode;
	/**
	 * 密钥存储区(接口芯片中)
	 */
	@InstructionField(description = "密钥存储区(接口芯片中)", index = 1, maxLen = 1, fixLen = 1, serializer = IntegerSerializer.class)
	public int keyIndex;
	/**
	 * 密钥(6字节)
	 */
	@InstructionField(description = "密钥", index = 2, maxLen = 6, fixLen = 6, serializer = ByteArraySerializer.class)
	public byte[] key;

	/**
	 * LoadKeyInfo
	 *
	 *
	 */
	@ResponseEntity
	public static class LoadKeyInfo extends AbstractResponse {
	}

	/**
	 * 加载密钥
	 * @param keyMode
	 *            密钥模式
	 * @param keyIndex
	 *            密钥存储区索引
	 * @param key
	 *            密钥内容
	 */
	public LoadKeyRequest(RFKeyMode keyMode, int keyIndex, byte[] key) {
		// No length check is made here, though the key field is annotated with a fixed length of
		// six bytes. The array is kept by reference, so changes the caller makes after
		// construction show in this request.
		this.keyMode = keyMode;
		this.keyIndex = keyIndex;
		this.key = key;
	}

}
