/*
 * Builds the 0xe2 0x0a instruction that writes one block, sending a one-byte block number and then
 * a fixed sixteen bytes of data. The reply class declares no fields of its own.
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
 * 卡皮块写入命令（对应于指令集0xe20a）<br>
 * 
 *
 */
@CommandEntity(commandCode = { (byte) 0xe2, 0x0a }, responseClass = BlockWriteCommand.BlockWriteCommandSpec.class)
public class BlockWriteCommand extends AbstractCommand {

	/**
	 * 块号
	 */
	@InstructionField(name = "块号", index = 0, maxLen = 1, fixLen = 1, serializer = IntegerSerializer.class)
	public int blockNo;

	/**
	 * 数据
	 */
	@InstructionField(name = "Data", index = 1, maxLen = 16, fixLen = 16, serializer = ByteArrayCodec.class)
	public byte[] data;

	/**
	 * constructor
	 */
	public BlockWriteCommand(int blockNo, byte[] data) {
		// Neither the block number's range nor the data length of sixteen is checked here, and
		// data is kept by reference.
		this.blockNo = blockNo;
		this.data = data;
	}

	// spec here
	@ResponseEntity
	public static class BlockWriteCommandSpec extends CommandResponse {

	}
}
