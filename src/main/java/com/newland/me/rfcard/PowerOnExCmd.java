/*
 * Sends the same two fields as PowerOnCmd, encoded by its toBytes, plus one mode byte. The reply
 * adds nothing to PowerOnCmd's reply.
 */
package com.newland.me.rfcard;

import com.newland.me.codec.ByteArrayCodec;
import com.newland.me.codec.ByteCodec;
import com.newland.me.codec.NumericCodec;
import com.newland.mtype.module.common.rfcard.RFCardType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * PowerOnCmd with an activation mode byte, as the K21 RF module sends it.
 * Command code E2 04.
 */
@CommandEntity(commandCode = { (byte) 0xe2, 0x04 }, responseClass = PowerOnExCmd.PowerOnExResponse.class)
public class PowerOnExCmd extends AbstractCommand {

	@InstructionField(name = "寻卡类型", index = 0, maxLen = 8, serializer = ByteArrayCodec.class)
	public byte[] rfCardTypes;

	@InstructionField(name = "超时时间", index = 1, maxLen = 2, fixLen = 2, serializer = NumericCodec.class)
	public int timeout;

	// Appended at index 2, so the first two fields keep PowerOnCmd's layout.
	@InstructionField(name = "激活模式", index = 2, maxLen = 1, fixLen = 1, serializer = ByteCodec.class)
	public byte autoMode;

	public PowerOnExCmd(RFCardType rfCardType, int timeout) {
		// The single-type form always sends mode 0.
		this(new RFCardType[] { rfCardType }, timeout, (byte) 0);
	}

	public PowerOnExCmd(RFCardType[] rfCardTypes, int timeout, byte autoMode) {
		this.rfCardTypes = PowerOnCmd.toBytes(rfCardTypes);
		this.timeout = timeout;
		this.autoMode = autoMode;
	}

	@ResponseEntity
	public static class PowerOnExResponse extends PowerOnCmd.PowerOnResponse {
	}
}
