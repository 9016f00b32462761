/*
 * Sends a record name and decodes a reply that holds one 4-byte count through CountSerializer. The
 * request's only field sits at index 0.
 */
package com.newland.me.swipe.storage;

import com.newland.me.codec.CountSerializer;
import com.newland.me.codec.StringCodec;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.request.CommandRequest;

@CommandEntity(code = {(byte) 0xC1, 2}, responseClass = RecordCountRequest.RecordCountResponse.class)
public class RecordCountRequest extends CommandRequest
{

	@CommandField(name = "记录名", index = 0, maxLen = 12, serializer = StringCodec.class)
	public String recordName;

	public RecordCountRequest(String recordName) {
		this.recordName = recordName;
	}

	@ResponseEntity
	public static class RecordCountResponse extends CommandResponse
	{
		/**
		 * A fixed 4-byte field. The framework fills it from the reply, and callers read it through
		 * getRecordCount.
		 */
		@CommandField(name = "记录数", index = 0, maxLen = 4, fixLen = 4,serializer = CountSerializer.class)
		public int recordCount;

		public int getRecordCount() {
			return recordCount;
		}
	}

}
