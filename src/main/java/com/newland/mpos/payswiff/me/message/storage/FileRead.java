/*
 * Builds the request that reads part of a named file, and declares the reply it is decoded into.
 * The request sends a file name of up to 12 bytes, a fixed 4-byte offset and a fixed 2-byte
 * length. The reply yields a 2-byte result code, a 4-byte file length and up to 1024 bytes of
 * content.
 */
package com.newland.mpos.payswiff.me.message.storage;

import com.newland.mpos.payswiff.me.message.codec.BytesCodec;
import com.newland.mpos.payswiff.me.message.codec.IntCodec;
import com.newland.mpos.payswiff.me.message.codec.ShortCodec;
import com.newland.mpos.payswiff.me.message.codec.StringFieldCodec;
import com.newland.mtype.module.common.security.AuthenticationResult;
import com.newland.mtype.module.common.storage.ReadFileResult;
import com.newland.mtypex.codec.EnumFieldCodec;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.instruction.InstructionField;
import com.newland.mtypex.instruction.InstructionSpec;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.request.AbstractRequest;

/**
 * The first code byte, -63, is shared with the other storage requests, and the second byte, 8,
 * tells this one apart; ReadFileResponse is named as the reply type.
 */
@InstructionSpec(code = {(byte) -63, 8}, response = FileRead.ReadFileResponse.class)
public class FileRead extends AbstractRequest {
    //文件名
    @InstructionField(name = "文件名", index = 0, maxLength = 12, codec = StringFieldCodec.class)
    public String fileName;

    //偏移量
    @InstructionField(name = "偏移量", index = 1, maxLength = 4, minLength = 4, codec = IntCodec.class)
    public int offset;

    //数据长度
    @InstructionField(name = "数据长度", index = 2, maxLength = 2, minLength = 2, codec = ShortCodec.class)
    public int dataLength;

    // Reply fields sit at indexes 0 to 2, and the result code is turned into a ReadFileResultCode
    // by the nested AuthResultCodeMapper.
    @ResponseEntity
    public static class ReadFileResponse extends AbstractResponse {
        //执行结果
        @InstructionField(name = "执行结果", index = 0, maxLength = 2, minLength = 2, codec = AuthResultCodeMapper.class)
        public ReadFileResult.ReadFileResultCode resultCode;

        //文件长度
        @InstructionField(name = "文件长度", index = 1, maxLength = 4, minLength = 4, codec = IntCodec.class)
        public int fileLength;

        //文件内容
        @InstructionField(name = "文件内容", index = 2, maxLength = 1024, codec = BytesCodec.class)
        public byte[] fileContent;

        public ReadFileResult.ReadFileResultCode getResultCode() {
            return resultCode;
        }

        public int getFileLength() {
            return fileLength;
        }

        public byte[] getFileContent() {
            return fileContent;
        }
    }

    // Values are stored without range checks, and dataLength is an int that goes out through a
    // fixed 2-byte ShortCodec field.
    public FileRead(String fileName, int offset, int dataLength) {
        this.fileName = fileName;
        this.offset = offset;
        this.dataLength = dataLength;
    }

    // ReadFileResponse.resultCode uses this mapper, which passes the ReadFileResultCode enum class
    // and the codes() table to EnumFieldCodec.
    public static class AuthResultCodeMapper extends EnumFieldCodec {

        public AuthResultCodeMapper() {
            super(ReadFileResult.ReadFileResultCode.class, codes());
        }

        /**
         * A new five-entry table of two-byte values is built on each constructor call; its first
         * two entries match FileWrite's table and its last three do not.
         */
        private static byte[][] codes() {
            byte[][] result = new byte[5][];
            result[0] = new byte[]{0x30, 0x30};
            result[1] = new byte[]{0x30, 0x32};
            result[2] = new byte[]{0x30, 0x35};
            result[3] = new byte[]{0x30, 0x36};
            result[4] = new byte[]{0x30, 0x37};
            return result;
        }
    }
}
