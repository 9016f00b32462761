/*
 * Builds the command tagged with code bytes 0xE2 0x06, which selects an RF card key mode and a key
 * storage index in the interface chip, each annotated as one byte. Its KeyModeIndexInfo response
 * declares no fields.
 */
package com.newland.rfcard;

import com.newland.device.codec.IntegerSerializer;
import com.newland.device.codec.RFKeyModeSerializer;
import com.newland.mtype.module.common.rfcard.RFKeyMode;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.request.AbstractRequest;

/**
 * 设置密码模式及密码索引
 *
 *
 */
@CommandEntity(code = { (byte) 0xE2, 0x06 }, responseClass = KeyModeIndexRequest.KeyModeIndexInfo.class)
public class KeyModeIndexRequest extends AbstractRequest {

	/**
	 * key模式
	 */
	@InstructionField(description = "KEY模式", index = 0, maxLen = 1, fixLen = 1, serializer = RFKeyModeSerializer.class)
	public RFKeyMode keyMode;
	/**
	 * 密钥存储区(接口芯片中)
	 */
	@InstructionField(description = "密钥存储区(接口芯片中)", index = 1, maxLen = 1, fixLen = 1, serializer = IntegerSerializer.class)
	public int keyIndex;

	/**
	 * KeyModeIndexInfo
	 *
	 *
	 */
	@ResponseEntity
	public static class KeyModeIndexInfo extends AbstractResponse {
	}

	/**
	 * 设置密码模式及密码索引
	 * @param keyMode
	 *            密钥模式
	 * @param keyIndex
	 *            密钥存储区索引
	 */
	public KeyModeIndexRequest(RFKeyMode keyMode, int keyIndex) {
		// keyMode is encoded by RFKeyModeSerializer and keyIndex by IntegerSerializer.
		// LoadKeyRequest opens with the same two fields and then adds the key itself.
		this.keyMode = keyMode;
		this.keyIndex = keyIndex;
	}

}
