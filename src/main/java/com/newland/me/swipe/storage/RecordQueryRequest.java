/*
 * Sends a record name, a 4-byte record number and two search strings, each string capped by maxLen
 * 32. The record content in the reply is decoded as a byte array of up to 1024 bytes.
 */
package com.newland.me.swipe.storage;

import com.newland.me.codec.ByteArrayCodec;
import com.newland.me.codec.PlainIntSerializer;
import com.newland.me.codec.StringCodec;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.request.CommandRequest;

@CommandEntity(code = {(byte) 0xC1, 5}, responseClass = RecordQueryRequest.RecordQueryResponse.class)
public class RecordQueryRequest extends CommandRequest
{

	@CommandField(name = "记录名", index = 0, maxLen = 12, serializer = StringCodec.class)
	public String recordName;

	@CommandField(name = "记录号", index = 1, maxLen = 4, fixLen = 4, serializer = PlainIntSerializer.class)
	public int recordNo;

	@CommandField(name = "检索字段1", index = 2, maxLen = 32, serializer = StringCodec.class)
	public String params1;

	@CommandField(name = "检索字段2", index = 3, maxLen = 32, serializer = StringCodec.class)
	public String params2;

	// All four values are stored as given. recordNo is encoded in 4 bytes by PlainIntSerializer,
	// between the name and the two search strings.
	public RecordQueryRequest(String recordName, int recordNo, String params1, String params2)
	{
		this.recordName = recordName;
		this.recordNo = recordNo;
		this.params1 = params1;
		this.params2 = params2;

	}
	@ResponseEntity
	public static class RecordQueryResponse extends CommandResponse
	{
		/**
		 * The response's only field has index 4, the same index as the content field of
		 * RecordStoreRequest. Every other response in these classes starts at index 0.
		 */
		@CommandField(name = "记录内容", index = 4, maxLen = 1024, serializer = ByteArrayCodec.class)
		public byte[] content;

		public byte[] getContent() {
			return content;
		}
	}
}
