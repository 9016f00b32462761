/*
 * Builds the command, code 0x1A 0x1E, that loads an encrypted DUKPT key into the device. The
 * request is a one-byte key mode followed by a data block that carries the key behind a two-byte
 * BCD length. The response decodes an answer code into LoadDukptResultCode and keeps the bytes
 * after it as a check value.
 */
package com.newland.mpos.payswiff.me.pin;

import com.newland.mpos.payswiff.me.message.codec.BytesCodec;
import com.newland.mtype.module.common.pin.DukptKeyType;
import com.newland.mtype.module.common.pin.LoadDukptResultCode;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * 传输dukpt密钥
 */
@com.newland.mtypex.protocol.CommandEntity(code = {0x1A, 0x1E}, responseClass = DukptKeyLoadMessage.DukptKeyLoadResponse.class)
public class DukptKeyLoadMessage extends AbstractCommand {
    /**
     * Key模式
     */
    @CommandField(description = "Key模式", index = 0, maxLen = 1, fixedLen = 1, codec = DukptKeyTypeAdapter.class)
    public DukptKeyType keytype;
    /**
     * 密钥数据
     */
    @CommandField(description = "密钥数据", index = 1, maxLen = 2048, codec = BytesCodec.class)
    public byte[] data;

    // This constructor always sends key mode _01. The data holds the three bytes tpk, tak and dpk,
    // then the length, then the key, so the array is five bytes longer than the key.
    public DukptKeyLoadMessage(byte tpk,byte tak,byte dpk,byte[]keyEncrypted){
        this.keytype = DukptKeyType._01;
        this.data = new byte[keyEncrypted.length+5];
        this.data[0] = tpk;
        this.data[1] = tak;
        this.data[2] = dpk;
        // The key length is written as four decimal digits packed into two BCD bytes. A 16-byte
        // key gives "0016" and the bytes 0x00 0x16; a 128-byte key gives "0128" and 0x01 0x28.
        byte[] keyLenB = ISOUtils.str2bcd(ISOUtils.padleft(keyEncrypted.length + "",4,'0'),true);
        data[3] = keyLenB[0];
        data[4] = keyLenB[1];
        System.arraycopy(keyEncrypted,0,this.data,5,keyEncrypted.length);
    }

    // Uses the same length prefix as above but without the three leading bytes, so data is the key
    // length plus two and the mode comes from the caller.
    public DukptKeyLoadMessage(DukptKeyType keyType, byte[]keyEncrypted){
        this.keytype = keyType;
        this.data = new byte[keyEncrypted.length + 2];
        byte[] keyLenB = ISOUtils.str2bcd(ISOUtils.padleft(keyEncrypted.length + "",4,'0'),true);
        data[0] = keyLenB[0];
        data[1] = keyLenB[1];
        System.arraycopy(keyEncrypted,0,this.data,2,keyEncrypted.length);
    }

    @ResponseEntity
    public static class DukptKeyLoadResponse extends CommandResponse {
        /**
         * 应答码
         */
        @CommandField(description = "应答码", index = 0, maxLen = 2, fixedLen = 2, codec = ResultCodeAdapter.class)
        public LoadDukptResultCode answerCode;
        /**
         * This field has no fixed length and takes the bytes that follow the answer code, up to
         * 1024.
         */
        @CommandField(description = "Checkvalue", index = 1, maxLen = 1024, codec = BytesCodec.class)
        public byte[] checkValue;

        public LoadDukptResultCode getAnswerCode() {
            return answerCode;
        }

        public byte[] getCheckValue() {
            return checkValue;
        }

        public static class ResultCodeAdapter extends com.newland.mtypex.serializer.EnumSerializer {
            public ResultCodeAdapter() {
                super(LoadDukptResultCode.class, new byte[][]{{0x30, 0x30}, {0x30, 0x32}, {0x34, 0x31},
                        {0x34, 0x32}, {0x34, 0x33}, {0x34, 0x34}, {0x34, 0x35}});
            }
        }

    }

    public static class DukptKeyTypeAdapter extends com.newland.mtypex.serializer.EnumSerializer {
        public DukptKeyTypeAdapter() {
            super(DukptKeyType.class, new byte[][]{{0x01}, {0x02}, {0x03}, {0x04}, {0x05}, {0x06}});
        }
    }
}
