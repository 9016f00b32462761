/*
 * Builds the load-main-key request. The constructor stores the protection type as an ordinal and
 * keeps every array exactly as passed. The engine sends the six fields in index order. The
 * Response holds the answer code and the key data the device returns.
 */
package com.newland.driver.msg.key;

import com.newland.me.codec.ByteArrayCodec;
import com.newland.me.codec.IntegerSerializer;
import com.newland.me.codec.StringCodec;
import com.newland.mtype.module.common.pin.KekUsingType;
import com.newland.mtypex.command.DeviceCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * Loads a main key with its check data. Code 1A 2B; data: how the key is protected (its ordinal),
 * key index, encrypted key, its check value, check mode, check data; the reply is a 2-character
 * answer code ("00" when loaded) and the key's check data.
 */
@CommandEntity(code = { 0x1a, 0x2b }, responseClass = LoadMainKeyCommand.Response.class)
public class LoadMainKeyCommand extends DeviceCommand {

	// Ordinal of KekUsingType, so reordering that enum changes the byte that is sent.
	@InstructionField(name = "使用方式", index = 0, maxLen = 1, fixLen = 1, serializer = IntegerSerializer.class)
	public int usingType;

	@InstructionField(name = "主密钥索引", index = 1, maxLen = 1, fixLen = 1, serializer = IntegerSerializer.class)
	public int keyIndex;

	// Encrypted key body, at most 64 bytes.
	@InstructionField(name = "主密钥", index = 2, maxLen = 64, serializer = ByteArrayCodec.class)
	public byte[] key;

	// Check value of the key, at most 16 bytes.
	@InstructionField(name = "校验值", index = 3, maxLen = 16, serializer = ByteArrayCodec.class)
	public byte[] kcv;

	// One byte, passed through exactly as the caller gives it.
	@InstructionField(name = "校验方式", index = 4, maxLen = 1, fixLen = 1, serializer = IntegerSerializer.class)
	public int checkMode;

	// Data used by the check mode, at most 64 bytes.
	@InstructionField(name = "校验数据", index = 5, maxLen = 64, serializer = ByteArrayCodec.class)
	public byte[] checkData;

	public LoadMainKeyCommand(KekUsingType usingType, int keyIndex, byte[] key, byte[] kcv, int checkMode,
			byte[] checkData) {
		// The ordinal is taken here, so a null usingType throws NullPointerException before
		// anything is sent.
		this.usingType = usingType.ordinal();
		this.keyIndex = keyIndex;
		this.key = key;
		this.kcv = kcv;
		this.checkMode = checkMode;
		this.checkData = checkData;
	}

	@ResponseEntity
	public static class Response extends CommandResponse {

		@InstructionField(name = "应答码", index = 0, maxLen = 2, fixLen = 2, serializer = StringCodec.class)
		public String answerCode;

		/**
		 * Up to 64 bytes of key data from the device.
		 */
		@InstructionField(name = "密钥数据", index = 1, maxLen = 64, serializer = ByteArrayCodec.class)
		public byte[] keyData;

		public String getAnswerCode() {
			return answerCode;
		}

		public byte[] getKeyData() {
			return keyData;
		}
	}
}
