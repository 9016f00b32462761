/*
 * Builds the 0xe2 0x05 instruction that loads a six-byte card key into a key storage slot. It
 * sends the key mode converted by RFKeyModeConverter, then a one-byte slot index, then the key.
 * The constructor stores all three without checks, and the reply class declares no fields.
 */
package com.newland.me.rfcard;

import com.newland.me.codec.ByteArrayCodec;
import com.newland.me.codec.IntegerSerializer;
import com.newland.me.codec.RFKeyModeConverter;
import com.newland.mtype.module.common.rfcard.RFKeyMode;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * 导入PICC 密码(对应于指令集0xe205）<br>
 * 
 */
@CommandEntity(commandCode = { (byte) 0xe2, 0x05 }, responseClass = KeyImportCommand.KeyImportCommandSpec.class)
public class KeyImportCommand extends AbstractCommand {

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
	 * 密钥
	 */
	@InstructionField(name = "密钥", index = 2, maxLen = 6, fixLen = 6, serializer = ByteArrayCodec.class)
	public byte[] key;

	/**
	 * constructor
	 */
	public KeyImportCommand(RFKeyMode keyMode, int keyIndex, byte[] key) {
		this.keyMode = keyMode;
		this.keyIndex = keyIndex;
		// The key field is declared with a fixed length of six, but its length is not checked
		// here, and the array is kept by reference.
		this.key = key;
	}

	@ResponseEntity
	public static class KeyImportCommandSpec extends CommandResponse {

	}

}
