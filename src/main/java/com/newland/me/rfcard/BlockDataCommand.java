/*
 * Builds the 0xe2 0x0b write instruction, a one-byte block number followed by exactly four data
 * bytes. The constructor stores both unchanged, and the reply class declares no fields of its own.
 */
package com.newland.me.rfcard;

import com.newland.me.codec.ByteArrayCodec;
import com.newland.me.codec.IntegerSerializer;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * 卡皮数据写入命令（对应于指令集0xe20b）<br>
 * 
 */
@CommandEntity(commandCode = { (byte) 0xe2, 0x0b }, responseClass = BlockDataCommand.BlockDataCommandSpec.class)
public class BlockDataCommand extends AbstractCommand {

	@InstructionField(name = "块号", index = 0, maxLen = 1, fixLen = 1, serializer = IntegerSerializer.class)
	public int blockNo;
	
	// This field has a fixed length of four bytes, unlike the sixteen in BlockWriteCommand. The
	// array is kept by reference and its length is not checked here.
	@InstructionField(name = "Data", index = 1, maxLen = 4, fixLen = 4, serializer = ByteArrayCodec.class)
	public byte[] data;

	/**
	 * constructor
	 */
	public BlockDataCommand(int blockNo,byte[] data) {
		this.blockNo = blockNo;
		this.data = data;
	}

	// spec here
	@ResponseEntity
	public static class BlockDataCommandSpec extends CommandResponse {

	}
}
