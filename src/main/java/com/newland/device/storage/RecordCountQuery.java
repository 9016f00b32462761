/*
 * Asks the device how many records are stored under a record name of up to 12 characters. The
 * reply carries a single 4-byte count.
 */
package com.newland.device.storage;

import com.newland.device.protocol.codec.CountCodec;
import com.newland.me.codec.StringCodec;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.instruction.InstructionCommand;
import com.newland.mtypex.instruction.InstructionField;
import com.newland.mtypex.instruction.InstructionResponse;
import com.newland.mtypex.request.AbstractRequest;

/**
 * 查询记录条数
 * <p>指令 0xC1，子指令 0x02</p>
 */
@InstructionCommand(command = { -63, 2 },responseClass=RecordCountQuery.RecordCountResult.class)
public class RecordCountQuery extends AbstractRequest {
	
	@InstructionField(name = "记录名", index = 0, maxLength = 12,serializer=StringCodec.class)
	public String recordName;
	@InstructionResponse
	public static class RecordCountResult extends AbstractResponse {
		/**
		 * Fixed at 4 bytes and decoded by CountCodec, not by the Int32Codec that the other storage
		 * requests use for 4-byte numbers.
		 */
		@InstructionField(name = "记录数", index = 0, maxLength = 4,fixedLength=4,serializer= CountCodec.class )
		public int recordCount;

		public int getRecordCount() {
			return recordCount;
		}
	}
	public RecordCountQuery(String recordname) {
		super();
		this.recordName = recordname;
	}
}
