/*
 * Builds the request that writes a record, made of a name of up to 12 bytes plus up to 1024 bytes
 * of content, under code {-63, 3}. It also holds StorageResultMapper, which RecordAppend reuses
 * for its reply result.
 */
package com.newland.mpos.payswiff.me.message.storage;

import com.newland.mpos.payswiff.me.message.codec.BytesCodec;
import com.newland.mpos.payswiff.me.message.codec.StringFieldCodec;
import com.newland.mtype.module.common.storage.StorageResult;
import com.newland.mtypex.codec.EnumFieldCodec;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.instruction.InstructionField;
import com.newland.mtypex.instruction.InstructionSpec;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.request.AbstractRequest;

/**
 * Unlike RecordAppend, this request sends no record number or search fields, only the name and the
 * content.
 */
@InstructionSpec(code = {(byte) -63, 3}, response = RecordWrite.WriteRecordResponse.class)
public class RecordWrite extends AbstractRequest {
    @InstructionField(name = "记录名", index = 0, maxLength = 12, codec = StringFieldCodec.class)
    public String recordName;

    @InstructionField(name = "记录内容", index = 1, maxLength = 1024, codec = BytesCodec.class)
    public byte[] content;

    // The content array is stored as given, and its field caps it at 1024 bytes.
    public RecordWrite(String recordName, byte[] content) {
        this.recordName = recordName;
        this.content = content;
    }

    @ResponseEntity
    public static class WriteRecordResponse extends AbstractResponse {
        //执行结果
        @InstructionField(name = "执行结果", index = 0, maxLength = 1, minLength = 1, codec = StorageResultMapper.class)
        public StorageResult result;

        /**
         * It returns the one-byte result that StorageResultMapper decodes.
         */
        public StorageResult getResult() {
            return result;
        }
    }

    // Both WriteRecordResponse and RecordAppend.AppendRecordResponse use this mapper for their
    // one-byte result.
    public static class StorageResultMapper extends EnumFieldCodec {

        /**
         * It passes the StorageResult enum class and three one-byte entries, 0, 1 and 2 in that
         * order, to EnumFieldCodec.
         */
        public StorageResultMapper() {
            super(StorageResult.class, new byte[][]{
                    new byte[]{0},
                    new byte[]{1},
                    new byte[]{2}
            });
        }
    }
}
