/*
 * Builds a file read command that sends a file name, a 4-byte offset and a 2-byte length. It
 * decodes a reply that holds a status code, a 4-byte file length and up to 1024 bytes of content.
 * The constructor packs the requested length itself, and ByteArrayCodec then sends those bytes as
 * they are. The offset and the file length both go through PlainIntSerializer. The nested enum
 * serializer converts the two-byte status into a ReadFileResultCode.
 */
package com.newland.me.swipe.storage;

import com.newland.me.codec.ByteArrayCodec;
import com.newland.me.codec.PlainIntSerializer;
import com.newland.me.codec.StringCodec;
import com.newland.mtype.module.common.storage.ReadFileResult;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.request.CommandRequest;
import com.newland.mtypex.serializer.EnumSerializer;

@CommandEntity(code = {(byte) 0xC1, 8}, responseClass = FileReadRequest.FileReadResponse.class)
public class FileReadRequest extends CommandRequest
{

	@CommandField(name = "文件名", index = 0, maxLen = 12, serializer = StringCodec.class)
	public String fileName;

	@CommandField(name = "偏移量", index = 1, maxLen = 4, fixLen = 4, serializer = PlainIntSerializer.class)
	public int offset;

	@CommandField(name = "数据长度", index = 2, maxLen = 2, fixLen = 2, serializer = ByteArrayCodec.class)
	public byte[] dataLength;

	// Four BCD digits can hold values only up to 9999, so a larger dataLength cannot be
	// represented in the 2-byte field.
	public FileReadRequest(String fileName, int offset, int dataLength)
	{
		this.fileName = fileName;
		this.offset = offset;
		// length is sent as 4 BCD digits (2 bytes)
		this.dataLength = ISOUtils.intToBCD(dataLength, 4, true);
	}

	@ResponseEntity
	public static class FileReadResponse extends CommandResponse
	{
		/**
		 * The status occupies the first two bytes of the reply and is decoded through the table
		 * below.
		 */
		@CommandField(name = "执行结果", index = 0, maxLen = 2, fixLen = 2, serializer = ReadFileResultSerializer.class)
		public ReadFileResult.ReadFileResultCode resultCode;

		@CommandField(name = "文件长度", index = 1, maxLen = 4, fixLen = 4, serializer = PlainIntSerializer.class)
		public int fileLength;

		/**
		 * This variable-length field is capped at 1024 bytes. It is decoded after the 2-byte
		 * status and the 4-byte length.
		 */
		@CommandField(name = "文件内容", index = 2, maxLen = 1024, serializer = ByteArrayCodec.class)
		public byte[] fileContent;

		public ReadFileResult.ReadFileResultCode getResultCode()
		{
			return resultCode;
		}

		public int getFileLength()
		{
			return fileLength;
		}

		public byte[] getFileContent()
		{
			return fileContent;
		}

	}

	public static class ReadFileResultSerializer extends EnumSerializer
	{

		public ReadFileResultSerializer()
		{
			// Five two-byte codes are passed to EnumSerializer together with the
			// ReadFileResultCode class, which handles the mapping between them. Every row keeps
			// the fixed 2-byte width of the resultCode field.
			super(ReadFileResult.ReadFileResultCode.class, new byte[][]{
					new byte[]{(byte) 0X30, (byte) 0X30},
					new byte[]{(byte) 0X30, (byte) 0X32},
					new byte[]{(byte) 0X30, (byte) 0X35},
					new byte[]{(byte) 0X30, (byte) 0X36},
					new byte[]{(byte) 0X30, (byte) 0X37},
			});
		}

	}

}
