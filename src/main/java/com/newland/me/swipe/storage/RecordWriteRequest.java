/*
 * Sends content under a record name, with no record number or search fields. It decodes the
 * one-byte result into a StorageResult. The nested StorageResultSerializer is also used by
 * RecordStoreRequest's response, so the two commands share it.
 */
package com.newland.me.swipe.storage;

import com.newland.me.codec.ByteArrayCodec;
import com.newland.me.codec.StringCodec;
import com.newland.mtype.module.common.storage.StorageResult;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.request.CommandRequest;
import com.newland.mtypex.serializer.EnumSerializer;

@CommandEntity(code = {(byte) 0xC1, 3}, responseClass = RecordWriteRequest.StorageResponse.class)
public class RecordWriteRequest extends CommandRequest
{

	@CommandField(name = "记录名", index = 0, maxLen = 12, serializer = StringCodec.class)
	public String recordName;

	@CommandField(name = "记录内容", index = 1, maxLen = 1024, serializer = ByteArrayCodec.class)
	public byte[] content;

	// Both values are stored as given. content is held by reference and encoded after the name, up
	// to maxLen 1024.
	public RecordWriteRequest(String recordName, byte[] content)
	{
		this.recordName = recordName;
		this.content = content;
	}

	@ResponseEntity
	public static class StorageResponse extends CommandResponse
	{
		@CommandField(name = "执行结果", index = 0, maxLen = 1, fixLen = 1, serializer = StorageResultSerializer.class)
		public StorageResult result;

		public StorageResult getResult()
		{
			return result;
		}
	}

	public static class StorageResultSerializer extends EnumSerializer
	{

		public StorageResultSerializer()
		{
			// Three one-byte codes are passed to EnumSerializer together with StorageResult. The
			// one-byte rows match the fixLen 1 result fields that use this serializer.
			super(StorageResult.class, new byte[][]{ new byte[]{(byte)0x00},
					new byte[]{(byte)0x01},
					new byte[]{(byte)0x02},
			});
		}
	}
}
