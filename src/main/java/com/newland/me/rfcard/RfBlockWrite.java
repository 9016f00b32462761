package com.newland.me.rfcard;

import com.newland.me.codec.ByteArrayCodec;
import com.newland.me.codec.IntegerSerializer;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

@com.newland.mtypex.protocol.CommandEntity(command = {-30, 12}, response = com.newland.me.rfcard.RfBlockWrite.RfBlockWriteResponse.class
)
public class RfBlockWrite extends AbstractCommand {

	/**
	 * 要写的块号
	 */
	@InstructionField(description = "", index = 0, maxLen = 1, minLen = 1, serializer = IntegerSerializer.class)
	public int blockNo;

	/**
	 * 写入该块的数据
	 */
	@InstructionField(description = "Data", index = 1, maxLen = 4, minLen = 4, serializer = ByteArrayCodec.class)
	public byte[] data;

	// data must be four bytes long to meet the field's fixed length. The array is stored as given,
	// not copied.
	public RfBlockWrite(int blockNo, byte[] data) {
		this.blockNo = blockNo;
		this.data = data;
	}

	@ResponseEntity
	public static class RfBlockWriteResponse extends AbstractResponse {

	}
}
