/*
 * Builds a single-command MAC request. Algorithm and key type become one-byte codes, and the key's
 * index and optional external body come from the WorkingKey. The engine serializes the fields in
 * index order. Response decodes the answer code, the MAC and its check value, and getMacResult
 * packs the last two into a MacResult.
 */
package com.newland.driver.msg.key;

import com.newland.me.codec.ByteArrayCodec;
import com.newland.me.codec.IntegerSerializer;
import com.newland.me.codec.KeyTypeEncoder;
import com.newland.me.codec.StringCodec;
import com.newland.mtype.module.common.pin.KeyManageType;
import com.newland.mtype.module.common.pin.MacAlgorithm;
import com.newland.mtype.module.common.pin.MacResult;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtypex.command.DeviceCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * MAC over the data under a MAC key, in one command: code 1A 29; data: algorithm (its ordinal), key
 * type, key index, external key, KSN, data; the reply is a 2-character answer code ("00" when
 * done), the MAC and its check value.
 */
@CommandEntity(code = { 0x1a, 0x29 }, responseClass = MacCommand.Response.class)
public class MacCommand extends DeviceCommand {

	// Ordinal of MacAlgorithm, so the enum order fixes the byte on the wire.
	@InstructionField(name = "MAC算法", index = 0, maxLen = 1, fixLen = 1, serializer = IntegerSerializer.class)
	public int algorithm;

	// KeyTypeEncoder maps the constant to 00, 01 or 02 by its position in KeyManageType.
	@InstructionField(name = "密钥类型", index = 1, maxLen = 1, fixLen = 1, serializer = KeyTypeEncoder.class)
	public KeyManageType keyType;

	@InstructionField(name = "密钥索引", index = 2, maxLen = 1, fixLen = 1, serializer = IntegerSerializer.class)
	public int keyIndex;

	// Empty unless the WorkingKey carries an external key of up to 24 bytes.
	@InstructionField(name = "密钥", index = 3, maxLen = 24, serializer = ByteArrayCodec.class)
	public byte[] wkBody;

	// Up to 10 bytes, kept as passed in, including null.
	@InstructionField(name = "KSN", index = 4, maxLen = 10, serializer = ByteArrayCodec.class)
	public byte[] ksn;

	// At most 4096 bytes of input for the MAC.
	@InstructionField(name = "数据", index = 5, maxLen = 4096, serializer = ByteArrayCodec.class)
	public byte[] data;

	public MacCommand(MacAlgorithm algorithm, KeyManageType keyType, WorkingKey key, byte[] data, byte[] ksn) {
		this.algorithm = algorithm.ordinal();
		this.keyType = keyType;
		this.keyIndex = key.getIndex();
		// Same rule as in the other key commands: the key body is sent only when isUsingOutWK is
		// true.
		this.wkBody = key.isUsingOutWK() ? key.getWk() : new byte[0];
		this.ksn = ksn;
		this.data = data;
	}

	@ResponseEntity
	public static class Response extends CommandResponse {

		@InstructionField(name = "应答码", index = 0, maxLen = 2, fixLen = 2, serializer = StringCodec.class)
		public String answerCode;

		/**
		 * At most 16 bytes.
		 */
		@InstructionField(name = "MAC", index = 1, maxLen = 16, serializer = ByteArrayCodec.class)
		public byte[] mac;

		@InstructionField(name = "校验值", index = 2, maxLen = 16, serializer = ByteArrayCodec.class)
		public byte[] checkValue;

		public String getAnswerCode() {
			return answerCode;
		}

		/**
		 * Builds a new MacResult on every call from the decoded arrays; before decoding, both
		 * arrays are null.
		 */
		public MacResult getMacResult() {
			return new MacResult(mac, checkValue);
		}
	}
}
