/*
 * Defines a device command with code 0x1A 0x18 that sends a public key's type, index, length
 * string, modulus, exponent, an extra index byte array and a MAC, each written by the serializer
 * its CommandField names. The fields are ordered by their index values. The reply is a single
 * two-byte result code that the nested converter maps to LoadPKResultCode.
 */
package com.newland.me.pin;

import com.newland.me.codec.ByteArrayCodec;
import com.newland.me.codec.IntegerSerializer;
import com.newland.me.codec.StringConverter;
import com.newland.mtype.module.common.pin.LoadPKResultCode;
import com.newland.mtype.module.common.pin.LoadPKType;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * The responseClass attribute ties this request to LoadPkResponse, so its reply is read with that
 * class's fields.
 */
@com.newland.mtypex.protocol.CommandEntity(code = {0x1A, 0x18}, responseClass = LoadPkRequest.LoadPkResponse.class)
public class LoadPkRequest extends com.newland.mtypex.command.AbstractCommand {

    // Equal minLength and maxLength make keytype a fixed one-byte field, which is why
    // KeyTypeConverter supplies one-byte codes.
    @CommandField(index = 0, name = "", maxLength = 1, minLength = 1, serializer = KeyTypeConverter.class)
    public LoadPKType keytype;

    @CommandField(index = 1, name = "", maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
    public int pkIndex;

    // pkLength is held as a String and written by StringConverter into exactly two bytes.
    @CommandField(index = 2, name = "", maxLength = 2, minLength = 2, serializer = StringConverter.class)
    public String pkLength;

    // With no minLength given, the modulus and exponent can vary in length up to 1024 bytes each.
    @CommandField(index = 3, name = "", maxLength = 1024, serializer = ByteArrayCodec.class)
    public byte[] pkModule;

    @CommandField(index = 4, name = "", maxLength = 1024, serializer = ByteArrayCodec.class)
    public byte[] pkExponent;

    @CommandField(index = 5, name = "", maxLength = 1, serializer = ByteArrayCodec.class)
    public byte[] index;

    @CommandField(index = 6, name = "", maxLength = 8, serializer = ByteArrayCodec.class)
    public byte[] mac;


    @ResponseEntity
    public static class LoadPkResponse extends com.newland.mtypex.protocol.CommandResponse {

        /**
         * The result code is a fixed two-byte field, which matches the two-byte entries in
         * ResultCodeConverter.
         */
        @CommandField(index = 0, name = "", maxLength = 2, minLength = 2, serializer = ResultCodeConverter.class)
        public LoadPKResultCode resultCode;

        public LoadPKResultCode getResultCode() {
            return resultCode;
        }

        public static class ResultCodeConverter extends com.newland.mtypex.serializer.EnumSerializer {
            public ResultCodeConverter() {
                // two-byte codes for the LoadPKResultCode values
                super(LoadPKResultCode.class, new byte[][]{
                        {0x30, 0x30},
                        {0x30, 0x32},
                        {0x34, 0x31},
                        {0x34, 0x32},
                        {0x34, 0x33},
                        {0x34, 0x34},
                        {0x34, 0x35},
                });
            }
        }

    }

    // The constructor stores the given array references as they are and checks no lengths against
    // the field limits.
    public LoadPkRequest(LoadPKType keyType, int pkIndex, String pkLength,
                         byte[] pkModule, byte[] pkExponent, byte[] index, byte[] mac) {
        this.keytype = keyType;
        this.pkIndex = pkIndex;
        this.pkLength = pkLength;
        this.pkModule = pkModule;
        this.pkExponent = pkExponent;
        this.index = index;
        this.mac = mac;
    }

    // Supplies three one-byte codes for LoadPKType, fitting the one-byte keytype field.
    public static class KeyTypeConverter extends com.newland.mtypex.serializer.EnumSerializer {
        public KeyTypeConverter() {
            super(LoadPKType.class, new byte[][]{
                    {0x02}, {0x04}, {(byte) 0xFF}});
        }

    }

}
