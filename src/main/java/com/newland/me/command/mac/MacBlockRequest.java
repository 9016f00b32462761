/*
 * One block of a MAC computation sent under 1A 23. The caller sends ONLY_BLOCK for short data, or
 * FIRST_BLOCK, then NEXT_BLOCK as often as needed, then LAST_BLOCK. The constructor turns enums
 * into one-byte codes and takes the key index and optional external body from the WorkingKey. The
 * engine fills Response with the MAC and its check value.
 */
package com.newland.me.command.mac;

import com.newland.me.codec.ByteArrayCodec;
import com.newland.me.codec.IntegerSerializer;
import com.newland.me.codec.KeyTypeEncoder;
import com.newland.mtype.module.common.pin.KeyManageType;
import com.newland.mtype.module.common.pin.MacAlgorithm;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.request.CommandRequest;

/**
 * One block of the data a MAC is computed over; data longer than one block goes as a first block,
 * next blocks and a last block. Code 1A 23; data: block position and algorithm (their ordinals),
 * key type, key index, external key, command header, data; the reply is the MAC and its check
 * value.
 */
@CommandEntity(code = { 0x1a, 0x23 }, responseClass = MacBlockRequest.Response.class)
public class MacBlockRequest extends CommandRequest {

	// The ordinals are the position codes sent: ONLY_BLOCK is 0 and LAST_BLOCK is 3, so reordering
	// the constants changes the protocol.
	public enum BlockPosition {
		ONLY_BLOCK, FIRST_BLOCK, NEXT_BLOCK, LAST_BLOCK
	}

	// One byte holding the BlockPosition ordinal.
	@InstructionField(name = "数据块位置", index = 0, maxLen = 1, fixLen = 1, serializer = IntegerSerializer.class)
	public int position;

	@InstructionField(name = "MAC算法", index = 1, maxLen = 1, fixLen = 1, serializer = IntegerSerializer.class)
	public int algorithm;

	// Coded 00 to 02 by KeyTypeEncoder.
	@InstructionField(name = "密钥类型", index = 2, maxLen = 1, fixLen = 1, serializer = KeyTypeEncoder.class)
	public KeyManageType keyType;

	@InstructionField(name = "密钥索引", index = 3, maxLen = 1, fixLen = 1, serializer = IntegerSerializer.class)
	public int keyIndex;

	// Empty unless an external key of up to 24 bytes is used.
	@InstructionField(name = "密钥", index = 4, maxLen = 24, serializer = ByteArrayCodec.class)
	public byte[] wkBody;

	// Up to 64 bytes, kept exactly as passed.
	@InstructionField(name = "命令头", index = 5, maxLen = 64, serializer = ByteArrayCodec.class)
	public byte[] commandHeader;

	// At most 1024 bytes per block, so longer data must be split across blocks.
	@InstructionField(name = "数据", index = 6, maxLen = 1024, serializer = ByteArrayCodec.class)
	public byte[] data;

	public MacBlockRequest(BlockPosition position, MacAlgorithm algorithm, KeyManageType keyType, WorkingKey workingKey,
			byte[] data, byte[] commandHeader) {
		this.position = position.ordinal();
		this.algorithm = algorithm.ordinal();
		this.keyType = keyType;
		this.keyIndex = workingKey.getIndex();
		// The key body is sent only for an external key; otherwise an empty array is stored rather
		// than null.
		this.wkBody = workingKey.isUsingOutWK() ? workingKey.getWk() : new byte[0];
		this.commandHeader = commandHeader;
		this.data = data;
	}

	@ResponseEntity
	public static class Response extends CommandResponse {

		/**
		 * The reply starts directly with the MAC; no answer-code field is decoded.
		 */
		@InstructionField(name = "MAC", index = 0, maxLen = 16, serializer = ByteArrayCodec.class)
		public byte[] mac;

		@InstructionField(name = "校验值", index = 1, maxLen = 16, serializer = ByteArrayCodec.class)
		public byte[] checkValue;

		public byte[] getMac() {
			return mac;
		}

		public byte[] getCheckValue() {
			return checkValue;
		}
	}
}
