/*
 * Sets the layout of a named record store: the length of each record, plus the offset and length
 * of two search fields. Each of these five numbers is sent as a 2-byte ShortField value after the
 * variable-length name, and the reply declares no fields of its own.
 */
package com.newland.device.storage;

import com.newland.device.codec.ShortField;
import com.newland.me.codec.StringCodec;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.instruction.InstructionCommand;
import com.newland.mtypex.instruction.InstructionField;
import com.newland.mtypex.instruction.InstructionResponse;
import com.newland.mtypex.request.AbstractRequest;

/**
 * 设置记录布局
 * <p>指令 0xC1，子指令 0x01</p>
 */

@InstructionCommand(command = { -63, 1 },responseClass=RecordLayout.RecordLayoutResult.class)
public class RecordLayout extends AbstractRequest {
	// The values are stored unchecked, so callers must keep each search field within the record;
	// for example, recordlength 64 with params1offset 60 and params1length 8 would be sent as is.
	public RecordLayout(String recordname, int recordlength,  int params1offset,
			int params1length,  int params2offset, int params2length) {
		super();
		this.recordName = recordname;
		this.recordLength = recordlength;
		this.params1Offset = params1offset;
		this.params1Length = params1length;
		this.params2Offset = params2offset;
		this.params2Length = params2length;
	}
	 @InstructionField(name = "记录名", index = 0, maxLength = 12,serializer=StringCodec.class)
	public String recordName;
	 // Although each is held as an int, each of these five fields goes out in 2 bytes, so the
	 // values must fit that width.
	 @InstructionField(name = "每条记录长度", index = 1, maxLength = 2,fixedLength=2,serializer= ShortField.class)
	public int recordLength;
	 @InstructionField(name = "检索字段 1 偏移", index = 2, maxLength = 2,fixedLength=2,serializer= ShortField.class)
	public int params1Offset;
	 @InstructionField(name = "检索字段 1 的长度", index = 3, maxLength = 2,fixedLength=2,serializer= ShortField.class)
	public int params1Length;
	 @InstructionField(name = "检索字段 2 偏移", index = 4, maxLength = 2,fixedLength=2,serializer= ShortField.class)
	public int params2Offset;
	 @InstructionField(name = "检索字段 2 的长度", index = 5, maxLength = 2,fixedLength=2,serializer= ShortField.class)
	public int params2Length;
	
	@InstructionResponse
	public static class  RecordLayoutResult extends AbstractResponse{
	}

}
