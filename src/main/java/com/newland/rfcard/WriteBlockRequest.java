/*
 * Builds the write-block command tagged with code bytes 0xE2 0x0A, sending a one-byte block number
 * followed by sixteen bytes of data. Its WriteBlockInfo response declares no fields.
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
 * 写入块数据请求信息。<br>
 * 指令代码：0xE2<br>
 * 功能字节：0x0A
 *
 */
@CommandEntity(code = { (byte) 0xE2, 0x0A }, responseClass = WriteBlockRequest.WriteBlockInfo.class)
public class WriteBlockRequest extends AbstractRequest {

	/**
	 * 块号
	 */
	@InstructionField(description = "块号", index = 0, maxLen = 1, fixLen = 1, serializer = IntegerSerializer.class)
	public int blockNo;

	/**
	 * WriteBlockInfo
	 *
	 *
	 */
	@ResponseEntity
	public static class WriteBlockInfo extends AbstractResponse {
	}

	/**
	 * 构造写入块数据请求函数
	 *
	 * @param blockNo
	 *            ：块号
	 * @param data
	 *            ：数据
	 */
	public WriteBlockRequest(int blockNo, byte[] data) {
		// Both arguments are stored unchanged, with no length check on data here. The data
		// annotation fixes it at sixteen bytes, the same length ReadBlockRequest.ReadBlockResponse
		// returns.
		this.blockNo = blockNo;
		this.data = data;
	}

	/**
	 * Data
	 */
	@InstructionField(description = "Data", index = 1, maxLen = 16, fixLen = 16, serializer = ByteArraySerializer.class)
	public byte[] data;

}
