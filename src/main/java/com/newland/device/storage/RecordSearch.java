/*
 * Queries the content of one record, identified by record name, a 4-byte record number and two
 * search strings. The reply carries the record's bytes.
 */
package com.newland.device.storage;

import com.newland.device.codec.ByteArraySerializer;
import com.newland.device.codec.Int32Codec;
import com.newland.me.codec.StringCodec;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.instruction.InstructionCommand;
import com.newland.mtypex.instruction.InstructionField;
import com.newland.mtypex.instruction.InstructionResponse;
import com.newland.mtypex.request.AbstractRequest;

/**
 * 查询记录内容
 * <p>指令 0xC1，子指令 0x05</p>
 */
@InstructionCommand(command = { -63, 5 },responseClass=RecordSearch.RecordSearchResult.class)
public class RecordSearch extends AbstractRequest {

	 @InstructionField(name = "记录名", index = 0, maxLength = 12,serializer=StringCodec.class)
	public String recordName;
	 @InstructionField(name = "记录号", index = 1, maxLength = 4,fixedLength=4,serializer= Int32Codec.class)
	public int recordNo;
	 // Both search strings are variable length up to 32 characters, unlike the fixed-width record
	 // number before them.
	 @InstructionField(name = "检索字段1", index = 2, maxLength = 32,serializer=StringCodec.class)
	public String params1;
	 @InstructionField(name = "检索字段2", index = 3, maxLength = 32,serializer=StringCodec.class)
	public String params2;

	/**
	 * 构造函数
	 * 
	 * @param recordname
	 *            String 记录名
	 * @param recordno
	 *            记录号
	 * @param params1
	 *            String 检索字段1
	 * @param params2
	 *            String 检索字段2
	 * 
	 */
	public RecordSearch(String recordname, int recordno, String params1,
			String params2) {
		super();
		this.recordName = recordname;
		this.recordNo = recordno;
		this.params1 = params1;
		this.params2 = params2;
	}

	@InstructionResponse
	public static class RecordSearchResult extends AbstractResponse {
		/**
		 * The reply's only field: up to 4000 bytes copied into a new array by ByteArraySerializer,
		 * so the returned content does not share storage with the receive buffer.
		 */
		@InstructionField(name = "记录内容", index = 4, maxLength = 4000,serializer=ByteArraySerializer.class)
		public byte[] content;

		public byte[] getContent() {
			return content;
		}

	}

}
