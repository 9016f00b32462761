/*
 * Builds the read-file request, which sends a file name, a 4-byte offset and a BCD-encoded data
 * length. The reply carries a two-character result code, the file's total length and the bytes
 * that were read.
 */
package com.newland.device.storage;

import com.newland.device.codec.ByteArraySerializer;
import com.newland.device.codec.Int32Codec;
import com.newland.me.codec.StringCodec;
import com.newland.mtype.module.common.storage.ReadFileResult;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.instruction.InstructionCommand;
import com.newland.mtypex.instruction.InstructionField;
import com.newland.mtypex.instruction.InstructionResponse;
import com.newland.mtypex.request.AbstractRequest;
import com.newland.mtypex.serializer.EnumSerializer;

/**
 * 读文件请求
 * <p>指令 0xC1，子指令 0x08</p>
 */
@InstructionCommand(command = { -63, 8 }, responseClass = ReadFileRequest.ReadFileResponse.class)
public class ReadFileRequest extends AbstractRequest {

	public ReadFileRequest(String filename, int offset, int length) {
		super();
		this.fileName = filename;
		this.offset = offset;
		// 数据长度按BCD编码
		this.dataLength = ISOUtils.intToBCD(length, 4, true);
	}

	@InstructionField(name = "文件名", index = 0, maxLength = 12, serializer = StringCodec.class)
	public String fileName;
	@InstructionField(name = "偏移量", index = 1, maxLength = 4, fixedLength = 4, serializer = Int32Codec.class)
	public int offset;
	@InstructionField(name = "数据长度", index = 2, maxLength = 2, fixedLength = 2, serializer = ByteArraySerializer.class)
	public byte[] dataLength;

	@InstructionResponse
	public static class ReadFileResponse extends AbstractResponse {
		/**
		 * Two-byte result code; ReadFileResultCodeSerializer below supplies the five accepted
		 * two-character codes.
		 */
		@InstructionField(name = "执行结果", index = 0, maxLength = 2, fixedLength = 2, serializer = ReadFileResultCodeSerializer.class)
		public ReadFileResult.ReadFileResultCode resultCode;
		@InstructionField(name = "文件长度", index = 1, maxLength = 4, fixedLength = 4, serializer = Int32Codec.class)
		public int fileLength;

		/**
		 * Holds up to 4000 bytes of content, copied out of the response buffer by
		 * ByteArraySerializer so it stays independent of that buffer.
		 */
		@InstructionField(name = "文件内容", index = 2, maxLength = 4000, serializer = ByteArraySerializer.class)
		public byte[] fileContent;

		public ReadFileResult.ReadFileResultCode getResultCode() {
			return resultCode;
		}

		public int getFileLength() {
			return fileLength;
		}

		public byte[] getFileContent() {
			return fileContent;
		}
	}

	// Maps ReadFileResultCode to two-byte codes written as ASCII digit characters, which fill the
	// 2-byte fixed resultCode field.
	static public class ReadFileResultCodeSerializer extends
			EnumSerializer {

		public ReadFileResultCodeSerializer() {
			super(ReadFileResult.ReadFileResultCode.class, new byte[][] {
					{ '0', '0' }, { '0', '2' }, { '0', '5' },{ '0', '6' }, { '0', '7' } });
		}

	}

}
