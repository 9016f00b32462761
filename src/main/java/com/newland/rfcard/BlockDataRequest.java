/*
 * Builds the block data command tagged with code bytes 0xE2 0x0B, sending a one-byte block number
 * and then four bytes of data. Its BlockDataInfo response declares no fields.
 */
package com.newland.rfcard;

import com.newland.device.codec.ByteArraySerializer;
import com.newland.device.codec.IntegerSerializer;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.request.AbstractRequest;

/**
 * 块数据请求信息。<br>
 * 指令代码：0xE2<br>
 * 功能字节：0x0B
 * 
 */
@CommandEntity(code = { (byte) 0xE2, 0x0B }, responseClass = BlockDataRequest.BlockDataInfo.class)
public class BlockDataRequest extends AbstractRequest {
	/**
	 * 块号
	 */
	@InstructionField(description = "块号", index = 0, maxLen = 1, fixLen = 1, serializer = IntegerSerializer.class)
	public int blockNo;

	/**
	 * BlockDataInfo
	 * 
	 */
	@ResponseEntity
	public static class BlockDataInfo extends AbstractResponse {
	}

	/**
	 * 构造块数据请求函数
	 * @param blockNo
	 *            :块号
	 * @param data
	 *            ：数据
	 */
	public BlockDataRequest(int blockNo, byte[] data) {
		// Both arguments are stored unchanged. data is annotated with a fixed length of four
		// bytes, not the sixteen that WriteBlockRequest sends.
		this.blockNo = blockNo;
		this.data = data;
	}

	@InstructionField(description = "Data", index = 1, maxLen = 4, fixLen = 4, serializer = ByteArraySerializer.class)
	public byte[] data;

}
