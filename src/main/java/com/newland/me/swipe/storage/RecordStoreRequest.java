/*
 * Sends a record's name, a 4-byte record number, two search strings and up to 1024 bytes of
 * content. It decodes the one-byte result into a StorageResult. The reply borrows
 * RecordWriteRequest.StorageResultSerializer, so both commands decode their result byte through
 * the same table.
 */
package com.newland.me.swipe.storage;

import com.newland.me.codec.ByteArrayCodec;
import com.newland.me.codec.PlainIntSerializer;
import com.newland.me.codec.StringCodec;
import com.newland.mtype.module.common.storage.StorageResult;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.request.CommandRequest;

@CommandEntity(code = {(byte) 0xC1, 4}, responseClass = RecordStoreRequest.RecordStoreResponse.class)
public class RecordStoreRequest extends CommandRequest
{

	@CommandField(name = "记录名", index = 0, maxLen = 12, serializer = StringCodec.class)
	public String recordName;

	@CommandField(name = "记录号", index = 1, maxLen = 4, fixLen = 4, serializer = PlainIntSerializer.class)
	public int recordNo;

	@CommandField(name = "检索字段1", index = 2, maxLen = 32, serializer = StringCodec.class)
	public String params1;

	@CommandField(name = "检索字段2", index = 3, maxLen = 32, serializer = StringCodec.class)
	public String params2;

	@CommandField(name = "记录内容", index = 4, maxLen = 1024, serializer = ByteArrayCodec.class)
	public byte[] content;

	// content is kept by reference, so the caller should not modify the array until the request
	// has been encoded.
	public RecordStoreRequest(String recordName, int recordNo, String params1, String params2, byte[] content)
	{
		this.recordName = recordName;
		this.recordNo = recordNo;
		this.params1 = params1;
		this.params2 = params2;
		this.content = content;
	}

	@ResponseEntity
	public static class RecordStoreResponse extends CommandResponse
	{
		/**
		 * Because this field borrows RecordWriteRequest's serializer, any edit to that table also
		 * changes how this reply is decoded.
		 */
		@CommandField(name = "执行结果", index = 0, maxLen = 1, fixLen = 1, serializer = RecordWriteRequest.StorageResultSerializer.class)
		public StorageResult result;

		public StorageResult getResult()
		{
			return result;
		}

	}

}
