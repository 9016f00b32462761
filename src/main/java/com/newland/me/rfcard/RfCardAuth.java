/*
 * Authenticates a card block with command 0xE2, '\b' (byte 8). The payload is the key mode, a
 * four-byte card serial number, a one-byte block number and a six-byte key. That comes to twelve
 * payload bytes when each field has its fixed length.
 */
package com.newland.me.rfcard;

import com.newland.me.codec.ByteArrayCodec;
import com.newland.me.codec.IntegerSerializer;
import com.newland.me.codec.RFKeyModeConverter;
import com.newland.mtype.module.common.rfcard.RFKeyMode;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.InstructionField;

@com.newland.mtypex.protocol.CommandEntity(command = {(byte) '\u00e2', '\b'}, response = com.newland.me.rfcard.RfCardAuth.RfCardAuthResponse.class)
public class RfCardAuth extends AbstractCommand {

	/**
	 * 密钥模式
	 */
	@InstructionField(description = "", index = 0, maxLen = 1, minLen = 1, serializer = RFKeyModeConverter.class)
	public RFKeyMode keyMode;

	/**
	 * 卡序列号
	 */
	@InstructionField(description = "SNR", index = 1, maxLen = 4, minLen = 4, serializer = ByteArrayCodec.class)
	public byte[] SNR;

	/**
	 * 要认证的块号
	 */
	@InstructionField(description = "要认证的块号", index = 2, maxLen = 1, minLen = 1, serializer = IntegerSerializer.class)
	public int blockNo;

	/**
	 * 6字节密钥
	 */
	@InstructionField(description = "", index = 3, maxLen = 6, minLen = 6, serializer = ByteArrayCodec.class)
	public byte[] key;

	// Lengths are not checked here: SNR must hold 4 bytes and key 6 to match their fixed lengths.
	// Both arrays are kept by reference.
	public RfCardAuth(RFKeyMode keyMode, byte[] SNR, int blockNo, byte[] key) {
		this.keyMode = keyMode;
		this.SNR = SNR;
		this.blockNo = blockNo;
		this.key = key;
	}

	// The reply has no fields to read; success or failure is left to the AbstractResponse base.
	@com.newland.mtypex.protocol.ResponseEntity
	public static class RfCardAuthResponse extends AbstractResponse {
	}
}
