/*
 * Writes bytes into a device file at a given offset. The file name, a 4-byte Int32Codec offset and
 * up to 4000 bytes of content are sent, and the reply holds only a two-character result code.
 * Unlike ReadFileRequest, no separate length field is sent.
 */
package com.newland.device.storage;

import com.newland.device.codec.ByteArraySerializer;
import com.newland.device.codec.Int32Codec;
import com.newland.me.codec.StringCodec;
import com.newland.mtype.module.common.storage.WriteFileResult;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.instruction.InstructionCommand;
import com.newland.mtypex.instruction.InstructionField;
import com.newland.mtypex.instruction.InstructionResponse;
import com.newland.mtypex.request.AbstractRequest;
import com.newland.mtypex.serializer.EnumSerializer;

/**
 * 写文件请求
 * <p>指令 0xC1，子指令 0x07</p>
 */

@InstructionCommand(command = { -63, 7 }, responseClass = WriteFileRequest.WriteFileResponse.class)
public class WriteFileRequest extends AbstractRequest {

	public WriteFileRequest(String filename, int offset, byte[] content) {
		super();
		this.fileName = filename;
		this.offset = offset;
		this.content = content;
	}

	@InstructionField(name = "文件名", index = 0, maxLength = 12, serializer = StringCodec.class)
	public String fileName;
	@InstructionField(name = "偏移量", index = 1, maxLength = 4, fixedLength = 4, serializer = Int32Codec.class)
	public int offset;
	// Declared with maxLength 4000; ByteArraySerializer sends the caller's array as is, without
	// copying.
	@InstructionField(name = "文件内容", index = 2, maxLength = 4000, serializer = ByteArraySerializer.class)
	public byte[] content;

	@InstructionResponse
	public static class WriteFileResponse extends AbstractResponse {
		@InstructionField(name = "执行结果", index = 0, maxLength = 2, fixedLength = 2, serializer = WriteFileResultCodeSerializer.class)
		public WriteFileResult.WriteFileResultCode resultCode;

		public WriteFileResult.WriteFileResultCode getResultCode() {
			return resultCode;
		}
	}

	// Five two-character ASCII codes for WriteFileResultCode, filling the 2-byte fixed resultCode
	// field. The set differs from the read-file table, so each file command keeps its own
	// serializer.
	static public class WriteFileResultCodeSerializer extends
			EnumSerializer {

		public WriteFileResultCodeSerializer() {
			super(WriteFileResult.WriteFileResultCode.class, new byte[][] { { '0', '0' },
					{ '0', '2' }, { '0', '3' }, { '0', '4' },{ '0', '5' } });
		}

	}

}
