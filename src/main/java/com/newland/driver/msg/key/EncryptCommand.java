/*
 * Builds the encrypt-under-data-key request from a WorkingKey. The constructor copies the key's
 * index and, for an external key only, the key body. Mode, KSN and data follow, and the engine
 * serializes them in field-index order. The engine fills the nested Response from the reply in the
 * same index order, which yields the ciphertext and the KSN.
 */
package com.newland.driver.msg.key;

import com.newland.me.codec.ByteArrayCodec;
import com.newland.me.codec.ByteCodec;
import com.newland.me.codec.IntegerSerializer;
import com.newland.me.codec.StringCodec;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtypex.command.DeviceCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * Encrypts data under a data key; the mode byte is the one the PIN module builds (chaining in the
 * low bits, algorithm in the high bits). Code 1A 2A; data: key index, external key, mode, KSN,
 * data; the reply is a 2-character answer code ("00" when done), the encrypted data and the KSN.
 */
@CommandEntity(code = { 0x1a, 0x2a }, responseClass = EncryptCommand.Response.class)
public class EncryptCommand extends DeviceCommand {

	// One byte, so indexes above 255 cannot be sent as given.
	@InstructionField(name = "密钥索引", index = 0, maxLen = 1, fixLen = 1, serializer = IntegerSerializer.class)
	public int keyIndex;

	// Empty when the device already holds the key, so the index alone selects it; up to 24 bytes
	// when an external working key travels with the command.
	@InstructionField(name = "密钥", index = 1, maxLen = 24, serializer = ByteArrayCodec.class)
	public byte[] wkBody;

	// Sent unchanged as one raw byte; the constructor does not check it.
	@InstructionField(name = "加密模式", index = 2, maxLen = 1, fixLen = 1, serializer = ByteCodec.class)
	public byte mode;

	// Up to 10 bytes, stored as passed in, including null.
	@InstructionField(name = "KSN", index = 3, maxLen = 10, serializer = ByteArrayCodec.class)
	public byte[] ksn;

	@InstructionField(name = "数据", index = 4, maxLen = 4096, serializer = ByteArrayCodec.class)
	public byte[] data;

	public EncryptCommand(WorkingKey key, byte mode, byte[] ksn, byte[] data) {
		this.keyIndex = key.getIndex();
		// isUsingOutWK decides whether the key body is sent; otherwise an empty array is stored
		// rather than null.
		this.wkBody = key.isUsingOutWK() ? key.getWk() : new byte[0];
		this.mode = mode;
		this.ksn = ksn;
		this.data = data;
	}

	@ResponseEntity
	public static class Response extends CommandResponse {

		@InstructionField(name = "应答码", index = 0, maxLen = 2, fixLen = 2, serializer = StringCodec.class)
		public String answerCode;

		/**
		 * Up to 4096 bytes, the same limit as the request data.
		 */
		@InstructionField(name = "密文", index = 1, maxLen = 4096, serializer = ByteArrayCodec.class)
		public byte[] data;

		/**
		 * KSN as returned by the device, up to 10 bytes.
		 */
		@InstructionField(name = "KSN", index = 2, maxLen = 10, serializer = ByteArrayCodec.class)
		public byte[] ksn;

		public String getAnswerCode() {
			return answerCode;
		}

		public byte[] getData() {
			return data;
		}

		public byte[] getKsn() {
			return ksn;
		}
	}
}
