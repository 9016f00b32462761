/*
 * Sends a record name followed by five values, each encoded as a fixed 2-byte NumericCodec field.
 * The values are a record length and an offset and a length for each of two search fields. The
 * reply class declares no fields.
 */
package com.newland.me.swipe.storage;

import com.newland.me.codec.NumericCodec;
import com.newland.me.codec.StringCodec;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.request.CommandRequest;

@CommandEntity(code = {(byte) 0xC1, 1}, responseClass = RecordLayoutRequest.RecordLayoutResponse.class)
public class RecordLayoutRequest extends CommandRequest
{

	@CommandField(name = "记录名", index = 0, maxLen = 12, serializer = StringCodec.class)
	public String recordName;

	@CommandField(name = "每条记录长度", index = 1, maxLen = 2, fixLen = 2, serializer = NumericCodec.class)
	public int recordLength;

	@CommandField(name = "检索字段 1 偏移", index = 2, maxLen = 2, fixLen = 2, serializer = NumericCodec.class)
	public int params1Offset;

	@CommandField(name = "检索字段 1 的长度", index = 3, maxLen = 2, fixLen = 2, serializer = NumericCodec.class)
	public int params1Length;

	@CommandField(name = "检索字段 2 偏移", index = 4, maxLen = 2, fixLen = 2, serializer = NumericCodec.class)
	public int params2Offset;

	@CommandField(name = "检索字段 2 的长度", index = 5, maxLen = 2, fixLen = 2, serializer = NumericCodec.class)
	public int params2Length;

	// Values are stored as given, with no range checks. Each one must fit the 2-byte NumericCodec
	// field, and they are encoded in index order 1 to 5, right after the name.
	public RecordLayoutRequest(String recordName, int recordLength, int params1Offset, int params1Length, int params2Offset,
							   int params2Length) {
		this.recordName = recordName;
		this.recordLength = recordLength;
		this.params1Offset = params1Offset;
		this.params1Length = params1Length;
		this.params2Offset = params2Offset;
		this.params2Length = params2Length;


	}

	@ResponseEntity
	public static class RecordLayoutResponse extends CommandResponse
	{

	}
}
