/*
 * Builds the command, code 0x1A 0x1D, that asks the device for a public key by key mode and index,
 * and decodes the reply into index, length, modulus and exponent. The mode goes out as one byte
 * chosen by LoadPKTypeAdapter and the index as one byte through IntCodec. toPublicKey then packs
 * the four reply fields into a PublicKey.
 */
package com.newland.mpos.payswiff.me.pin;

import com.newland.mpos.payswiff.me.message.codec.BytesCodec;
import com.newland.mpos.payswiff.me.message.codec.IntCodec;
import com.newland.mpos.payswiff.me.message.codec.StringFieldType;
import com.newland.mtype.module.common.pin.LoadPKType;
import com.newland.mtype.module.common.pin.PublicKey;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * 按索引获取公钥
 */
@CommandEntity(code = {0x1A, 0x1D}, responseClass = LoadPublicKeyMessage.PublicKeyData.class)
public class LoadPublicKeyMessage extends AbstractCommand {

    /**
     * key模式
     */
    @CommandField(description = "Key模式", index = 0, maxLen = 1, fixedLen = 1,codec = LoadPKTypeAdapter.class)
    public LoadPKType keytype;
    /**
     * 公钥索引
     */
    @CommandField(description = "公钥索引", index = 1, maxLen = 1, fixedLen = 1, codec = IntCodec.class)
    public int pkIndex;

    // Both values are sent in the order of their field indexes: mode first, then key index.
    public LoadPublicKeyMessage(LoadPKType keytype, int pkIndex) {
        this.keytype = keytype;
        this.pkIndex = pkIndex;
    }

    @ResponseEntity
    public static class PublicKeyData extends CommandResponse {
        /**
         * 公钥索引
         */
        @CommandField(description = "公钥索引", index = 0, maxLen = 1, fixedLen = 1, codec = IntCodec.class)
        public int pkIndex;

        /**
         * 公钥长度
         */
        @CommandField(description = "公钥长度", index = 1, maxLen = 2, fixedLen = 2, codec = StringFieldType.class)
        public String pkLength;

        /**
         * 公钥的Module
         */
        @CommandField(description = "公钥的Module", index = 2, maxLen = 1024, codec = BytesCodec.class)
        public byte[] pkModule;

        /**
         * 公钥的Exponent
         */
        @CommandField(description = "公钥的Exponent", index = 3, maxLen = 1024, codec = BytesCodec.class)
        public byte[] pkExponent;


        /**
         * Passes the four decoded fields through unchanged; the length stays the two-character
         * string read from the reply and is not converted to a number.
         */
        public PublicKey toPublicKey() {
            return new PublicKey(pkIndex, pkLength, pkModule, pkExponent);
        }
    }

    public static class LoadPKTypeAdapter extends com.newland.mtypex.serializer.EnumSerializer {
        public LoadPKTypeAdapter() {
            // LoadPKType values are encoded with one of these three single-byte codes.
            super(LoadPKType.class, new byte[][]{{0x02}, {0x04}, {(byte) 0xFF}});
        }
    }
}
