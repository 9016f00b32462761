/*
 * Builds the request that reads a record from a named record set, under code {-63, 5}. It sends
 * the name, a fixed 4-byte record number and two search strings of up to 32 bytes each. The reply
 * exposes the record content, capped at 1024 bytes.
 */
package com.newland.mpos.payswiff.me.message.storage;

import com.newland.mpos.payswiff.me.message.codec.BytesCodec;
import com.newland.mpos.payswiff.me.message.codec.IntCodec;
import com.newland.mpos.payswiff.me.message.codec.StringFieldCodec;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.instruction.InstructionField;
import com.newland.mtypex.instruction.InstructionSpec;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.request.AbstractRequest;

/**
 * The request fields mirror the first four fields of RecordAppend, at the same indexes and with
 * the same codecs.
 */
@InstructionSpec(code = {(byte) -63, 5}, response = RecordRead.ReadRecordResponse.class)
public class RecordRead extends AbstractRequest {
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


    public RecordRead(String recordName, int recordNo, String params1, String params2) {
        this.recordName = recordName;
        this.recordNo = recordNo;
        this.params1 = params1;
        this.params2 = params2;

    }



    // This reply declares its one field, content, at index 4 rather than 0.
    @ResponseEntity
    public static class ReadRecordResponse extends AbstractResponse {
        //记录内容
        @InstructionField(name = "记录内容", index = 4, maxLength = 1024, codec = BytesCodec.class)
        public byte[] content;

        /**
         * It returns the decoded array itself, not a copy.
         */
        public byte[] getContent() {
            return content;
        }
    }
}
