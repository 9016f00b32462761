/*
 * Writes a record: a name of up to 12 characters and up to 4000 bytes of content are sent, and a
 * one-byte StorageResult comes back.
 */
package com.newland.device.storage;

import com.newland.device.codec.ByteArraySerializer;
import com.newland.me.codec.StringCodec;
import com.newland.mtype.module.common.storage.StorageResult;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.instruction.InstructionCommand;
import com.newland.mtypex.instruction.InstructionField;
import com.newland.mtypex.instruction.InstructionResponse;
import com.newland.mtypex.request.AbstractRequest;
import com.newland.mtypex.serializer.EnumSerializer;

/**
 * 写记录请求
 * <p>指令 0xC1，子指令 0x03</p>
 */
@InstructionCommand(command = { -63, 3 },responseClass=RecordWrite.RecordWriteResult.class)
public class RecordWrite extends AbstractRequest {

	/**
	 * 构造函数
	 * 
	 * @param recordname
	 *            String 记录名
	 * @param content
	 *            byte[] 记录内容
	 * 
	 */
	public RecordWrite(String recordname, byte[] content) {
		super();
		this.recordName = recordname;
		this.content = content;
	}

	@InstructionField(name = "记录名", index = 0, maxLength = 12,serializer=StringCodec.class)
	public String recordName;
	// Goes through ByteArraySerializer, which sends the caller's own array rather than a copy.
	@InstructionField(name = "记录内容", index = 1, maxLength = 4000,serializer=ByteArraySerializer.class)
	public byte[] content;

	@InstructionResponse
	public static class RecordWriteResult extends AbstractResponse {
		@InstructionField(name = "执行结果", index = 0, maxLength = 1, fixedLength = 1,serializer=StorageResultSerializer.class)
		public StorageResult result;

		public StorageResult getResult(){
			return this.result;
		}
	}
    // Three one-byte codes for StorageResult. RecordUpdate points at this class too, so any change
    // to the table affects both replies.
    public static class StorageResultSerializer extends EnumSerializer {
    	public StorageResultSerializer (){
    		super(StorageResult.class, new byte[][]{
    				{(byte)0x00},
    				{(byte)0x01},
    				{(byte)0x02}
    		});
    	}
    }
}
