/*
 * Builds the request that writes content into a named file at a given offset, and declares the
 * reply, which holds only a result code. The request sends a name of up to 12 bytes, a fixed
 * 4-byte offset and up to 1024 bytes of content. The nested mapper turns the 2-byte reply field
 * into a WriteFileResultCode.
 */
package com.newland.mpos.payswiff.me.message.storage;

import com.newland.mpos.payswiff.me.message.codec.BytesCodec;
import com.newland.mpos.payswiff.me.message.codec.IntCodec;
import com.newland.mpos.payswiff.me.message.codec.StringFieldCodec;
import com.newland.mtype.module.common.storage.WriteFileResult;
import com.newland.mtypex.codec.EnumFieldCodec;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.instruction.InstructionField;
import com.newland.mtypex.instruction.InstructionSpec;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.request.AbstractRequest;

/**
 * This shares the -63 first code byte with the other storage requests; the second byte, 7, picks
 * the file write.
 */
@InstructionSpec(code = {(byte) -63, 7}, response = FileWrite.WriteFileResponse.class)
public class FileWrite extends AbstractRequest {
    //文件名
    @InstructionField(name = "文件名", index = 0, maxLength = 12, codec = StringFieldCodec.class)
    public String fileName;

    //偏移量
    @InstructionField(name = "偏移量", index = 1, maxLength = 4, minLength = 4, codec = IntCodec.class)
    public int offset;

    //文件内容
    @InstructionField(name = "文件内容", index = 2, maxLength = 1024, codec = BytesCodec.class)
    public byte[] content;

    // The reply has a single 2-byte field at index 0, decoded by WriteFileResultCodeMapper.
    @ResponseEntity
    public static class WriteFileResponse extends AbstractResponse {
        //执行结果
        @InstructionField(name = "执行结果", index = 0, maxLength = 2, minLength = 2, codec = WriteFileResultCodeMapper.class)
        public WriteFileResult.WriteFileResultCode resultCode;

        public WriteFileResult.WriteFileResultCode getResultCode() {
            return resultCode;
        }
    }

    // The content array is stored as given, and the field that carries it caps it at 1024 bytes,
    // the same cap as FileRead's returned content.
    public FileWrite(String fileName, int offset, byte[] content) {
        this.fileName = fileName;
        this.offset = offset;
        this.content = content;
    }

    // It hands the WriteFileResultCode enum class and the codes() table to EnumFieldCodec, and it
    // serves only WriteFileResponse.resultCode.
    public static class WriteFileResultCodeMapper extends EnumFieldCodec {

        public WriteFileResultCodeMapper() {
            super(WriteFileResult.WriteFileResultCode.class, codes());
        }

        /**
         * Five two-byte entries are built fresh for each mapper; entries three to five differ from
         * FileRead's table, so one table cannot stand in for the other.
         */
        private static byte[][] codes() {
            byte[][] result = new byte[5][];
            result[0] = new byte[]{0x30, 0x30};
            result[1] = new byte[]{0x30, 0x32};
            result[2] = new byte[]{0x30, 0x33};
            result[3] = new byte[]{0x30, 0x34};
            result[4] = new byte[]{0x30, 0x35};
            return result;
        }
    }
}
