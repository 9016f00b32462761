/*
 * Replaces the content of a record, addressed as in RecordSearch by name, record number and two
 * search strings, and sends up to 4000 bytes of new content. The one-byte result is decoded with
 * the table defined in RecordWrite, so both commands share the same StorageResult codes.
 */
package com.newland.device.storage;

import com.newland.device.codec.ByteArraySerializer;
import com.newland.device.codec.Int32Codec;
import com.newland.me.codec.StringCodec;
import com.newland.mtype.module.common.storage.StorageResult;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.instruction.InstructionCommand;
import com.newland.mtypex.instruction.InstructionField;
import com.newland.mtypex.instruction.InstructionResponse;
import com.newland.mtypex.request.AbstractRequest;

/**
 * 修改记录内容
 * <p>指令 0xC1，子指令 0x04</p>
 */
@InstructionCommand(command = { -63, 4 },responseClass=RecordUpdate.RecordUpdateResult.class)
public class RecordUpdate extends AbstractRequest {

	 @InstructionField(name = "记录名", index = 0, maxLength = 12,serializer=StringCodec.class)
	public String recordName;
	 @InstructionField(name = "记录号", index = 1, maxLength = 4,fixedLength=4,serializer= Int32Codec.class)
	public int recordNo;
	 @InstructionField(name = "检索字段1", index = 2, maxLength = 32,serializer=StringCodec.class)
	public String params1;
	 @InstructionField(name = "检索字段2", index = 3, maxLength = 32,serializer=StringCodec.class)
	public String params2;
	 // Sent as is, because ByteArraySerializer returns the caller's array without copying;
	 // changing the array before the request is encoded changes what goes out.
	 @InstructionField(name = "记录内容", index = 4, maxLength = 4000,serializer=ByteArraySerializer.class)
	public byte[] content;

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
	 * @param content
	 *            byte[] 记录内容
	 * 
	 */
	public RecordUpdate(String recordname, int recordno, String params1,
			String params2, byte[] content) {
		super();
		this.recordName = recordname;
		this.recordNo = recordno;
		this.params1 = params1;
		this.params2 = params2;
		this.content = content;
	}
	@InstructionResponse
	public static class RecordUpdateResult extends AbstractResponse{
		/**
		 * Reuses RecordWrite.StorageResultSerializer, so editing that table also changes how this
		 * reply is decoded.
		 */
		@InstructionField(name = "执行结果", index = 0, maxLength = 1,fixedLength=1,serializer=RecordWrite.StorageResultSerializer.class)
		public StorageResult result;

		public StorageResult getResult(){
			return this.result;
		}

	}
}
