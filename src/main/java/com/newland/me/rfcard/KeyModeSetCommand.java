/*
 * Builds the 0xe2 0x06 instruction that sets the card's default key type, sending a key mode
 * converted by RFKeyModeConverter and a one-byte key storage index. These are the same first two
 * fields as KeyImportCommand without the key bytes, and the reply class declares no fields.
 */
package com.newland.me.rfcard;

import com.newland.me.codec.IntegerSerializer;
import com.newland.me.codec.RFKeyModeConverter;
import com.newland.mtype.module.common.rfcard.RFKeyMode;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * 设置PICC的默认密码类型(对应于指令集0xe206）<br>
 * 
 */
@CommandEntity(commandCode = { (byte) 0xe2, 0x06 }, responseClass = KeyModeSetCommand.KeyModeSetCommandSpec.class)
public class KeyModeSetCommand extends AbstractCommand {

	/**
	 * KEY模式
	 */
	@InstructionField(name = "KEY模式", index = 0, maxLen = 1, fixLen = 1, serializer = RFKeyModeConverter.class)
	public RFKeyMode keyMode;

	/**
	 * 密钥存储区(接口芯片中)
	 */
	@InstructionField(name = "密钥存储区(接口芯片中)", index = 1, maxLen = 1, fixLen = 1, serializer = IntegerSerializer.class)
	public int keyIndex;

	/**
	 * constructor
	 */
	public KeyModeSetCommand(RFKeyMode keyMode, int keyIndex) {
		// Both values are stored unchanged, and keyIndex is sent in one byte with no range check
		// here.
		this.keyMode = keyMode;
		this.keyIndex = keyIndex;
	}

	// spec here
	@ResponseEntity
	public static class KeyModeSetCommandSpec extends CommandResponse {

	}
}
