/*
 * Builds a file write command that carries a file name, a 4-byte offset and up to 4000 bytes of
 * content. It decodes a reply that holds only a two-byte status, mapped to WriteFileResultCode.
 * Fields are encoded in index order, so the name and the offset come before the variable-length
 * content.
 */
package com.newland.me.swipe.storage;

import com.newland.me.codec.ByteArrayCodec;
import com.newland.me.codec.PlainIntSerializer;
import com.newland.me.codec.StringCodec;
import com.newland.mtype.module.common.storage.WriteFileResult;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.request.CommandRequest;
import com.newland.mtypex.serializer.EnumSerializer;

@CommandEntity(code = {(byte) 0xC1, 7}, responseClass = FileWriteRequest.FileWriteResponse.class)
public class FileWriteRequest extends CommandRequest
{

	@CommandField(name = "文件名", index = 0, maxLen = 12, serializer = StringCodec.class)
	public String fileName;

	@CommandField(name = "偏移量", index = 1, maxLen = 4, fixLen = 4, serializer = PlainIntSerializer.class)
	public int offset;

	@CommandField(name = "文件内容", index = 2, maxLen = 4000, serializer = ByteArrayCodec.class)
	public byte[] content;

	// content is stored by reference, not copied. Changing the array before the request is encoded
	// changes what is sent.
	public FileWriteRequest(String fileName, int offset, byte[] content)
	{
		this.fileName = fileName;
		this.offset = offset;
		this.content = content;
	}

	@ResponseEntity
	public static class FileWriteResponse extends CommandResponse
	{
		@CommandField(name = "执行结果", index = 0, maxLen = 2, fixLen = 2, serializer = WriteFileResultSerializer.class)
		public WriteFileResult.WriteFileResultCode resultCode;

		public WriteFileResult.WriteFileResultCode getResultCode()
		{
			return resultCode;
		}

	}

	public static class WriteFileResultSerializer extends EnumSerializer
	{

		public WriteFileResultSerializer()
		{
			// Five two-byte codes are given to EnumSerializer along with WriteFileResultCode. The
			// third to fifth rows differ from the read table in FileReadRequest, so the two tables
			// cannot be swapped.
			super(WriteFileResult.WriteFileResultCode.class, new byte[][]{
					new byte[]{(byte) 0X30, (byte) 0X30},
					new byte[]{(byte) 0X30, (byte) 0X32},
					new byte[]{(byte) 0X30, (byte) 0X33},
					new byte[]{(byte) 0X30, (byte) 0X34},
					new byte[]{(byte) 0X30, (byte) 0X35}});
		}

	}
}
