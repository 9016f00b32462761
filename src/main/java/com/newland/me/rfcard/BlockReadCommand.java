/*
 * Sends the 0xe2 0x09 instruction with a one-byte block number and receives that block's contents
 * in BlockReadResult as a fixed sixteen bytes. The block number is stored without a range check.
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
 * 卡皮块读取命令（对应于指令集0xe209）<br>
 * 
 */
@CommandEntity(commandCode = { (byte) 0xe2, 0x09 }, responseClass = BlockReadCommand.BlockReadResult.class)
public class BlockReadCommand extends AbstractCommand {

	/**
	 * 块号
	 */
	@InstructionField(name = "块号", index = 0, maxLen = 1, fixLen = 1, serializer = IntegerSerializer.class)
	public int blockNo;

	/**
	 * constructor
	 */
	public BlockReadCommand(int blockNo) {
		this.blockNo = blockNo;
	}

	// spec here
	@ResponseEntity
	public static class BlockReadResult extends CommandResponse {

		/**
		 * 数据块数据内容
		 */
		@InstructionField(name = "Data", index = 0, maxLen = 16, fixLen = 16, serializer = ByteArrayCodec.class)
		public byte[] data;

		/**
		 * Returns the decoded array itself rather than a copy, so a caller that modifies it
		 * changes the response's data.
		 */
		public byte[] getData() {
			return data;
		}
	}

}
