/*
 * Builds the request that adds a record to a named record set, and declares the reply. The request
 * sends the record name, a fixed 4-byte record number, two search strings of up to 32 bytes each
 * and up to 1024 bytes of content. The reply's one-byte result is decoded by RecordWrite's
 * StorageResultMapper, so both requests share one result table.
 */
package com.newland.mpos.payswiff.me.message.storage;

import com.newland.mpos.payswiff.me.message.codec.BytesCodec;
import com.newland.mpos.payswiff.me.message.codec.IntCodec;
import com.newland.mpos.payswiff.me.message.codec.StringFieldCodec;
import com.newland.mtype.module.common.storage.StorageResult;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.instruction.InstructionField;
import com.newland.mtypex.instruction.InstructionSpec;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.request.AbstractRequest;

/**
 * The second code byte, 4, picks the append from the other -63 storage requests.
 */
@InstructionSpec(code = {(byte) -63, 4}, response = RecordAppend.AppendRecordResponse.class)
public class RecordAppend extends AbstractRequest {

    //记录名
    @InstructionField(name = "记录名", index = 0, maxLength = 12, codec = StringFieldCodec.class)
    public String recordName;

    //记录号
    @InstructionField(name = "记录号", index = 1, maxLength = 4, minLength = 4, codec = IntCodec.class)
    public int recordNo;

    //检索字段1
    @InstructionField(name = "检索字段1", index = 2, maxLength = 32, codec = StringFieldCodec.class)
    public String params1;

    //检索字段2
    @InstructionField(name = "检索字段2", index = 3, maxLength = 32, codec = StringFieldCodec.class)
    public String params2;

    //记录内容
    @InstructionField(name = "记录内容", index = 4, maxLength = 1024, codec = BytesCodec.class)
    public byte[] content;

    // The arguments fill index order 0 to 4 one to one and are stored unchecked, with params1 and
    // params2 going out as string fields.
    public RecordAppend(String recordName, int recordNo, String params1, String params2, byte[] content) {
        this.recordName = recordName;
        this.recordNo = recordNo;
        this.params1 = params1;
        this.params2 = params2;
        this.content = content;
    }

    // Its result field borrows RecordWrite.StorageResultMapper, so any change to that table
    // changes how append replies decode too.
    @ResponseEntity
    public static class AppendRecordResponse extends AbstractResponse {

        @InstructionField(name = "执行结果", index = 0, maxLength = 1, minLength = 1, codec = RecordWrite.StorageResultMapper.class)
        public StorageResult result;

        public StorageResult getResult() {
            return result;
        }
    }
}
