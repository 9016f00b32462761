/*
 * Builds the read-block command tagged with code bytes 0xE2 0x09, sending a one-byte block number.
 * The nested ReadBlockResponse carries the block contents as a fixed sixteen bytes.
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
 * 读取块数据请求信息。<br>
 * 指令代码：0xE2<br>
 * 功能字节：0x09
 *
 */
@CommandEntity(code = { (byte) 0xE2, 0x09 }, responseClass = ReadBlockRequest.ReadBlockResponse.class)
public class ReadBlockRequest extends AbstractRequest {
	/**
	 * 块号
	 */
	@InstructionField(description = "块号", index = 0, maxLen = 1, fixLen = 1, serializer = IntegerSerializer.class)
	public int blockNo;

	/**
	 * ReadBlockResponse
	 *
	 */
	@ResponseEntity
	public static class ReadBlockResponse extends AbstractResponse {

		/**
		 * data
		 */
		@InstructionField(description = "Data", index = 0, maxLen = 16, fixLen = 16, serializer = ByteArraySerializer.class)
		public byte[] data;

		/**
		 * Returns the stored array itself; its sixteen-byte length matches the data
		 * WriteBlockRequest sends for a block.
		 */
		public byte[] getData() {
			return data;
		}

	}

	/**
	 * 构造函数
	 * @param blockNo
	 *            ：块号
	 */
	public ReadBlockRequest(int blockNo) {
		// The block number is annotated as a single byte.
		this.blockNo = blockNo;
	}

}
