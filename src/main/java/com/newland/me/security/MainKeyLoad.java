/*
 * Carries a key index and key bytes for command 0x1A 0x12. The reply is described by
 * MainKeyResponse, which exposes a two-byte answer code and an eight-byte check value through
 * getters.
 */
package com.newland.me.security;

import com.newland.me.codec.ByteArrayCodec;
import com.newland.me.codec.IntegerSerializer;
import com.newland.me.codec.StringCodec;
import com.newland.mtypex.protocol.MtypeCmdTag;
import com.newland.mtypex.protocol.MtypeEntityTag;
import com.newland.mtypex.protocol.MtypeRespSpec;
import com.newland.mtypex.protocol.MtypeRspSpec;
import com.newland.mtypex.request.MtypeReqAbs;

/**
 * <pre>
 *     command      : 1A
 *     sub-command  : 12
 *     desc 	: 下发主密钥
 * </pre>
 */

@MtypeCmdTag(cmd = {0x1A, 0x12}, rspCls = MainKeyLoad.MainKeyResponse.class)
public class MainKeyLoad extends MtypeReqAbs {
    // The Java type is int, but the annotation declares exactly one byte on the wire, encoded by
    // IntegerSerializer.
    @MtypeEntityTag(name = "", order = 1, length = 1, fixedLength = 1, codec = IntegerSerializer.class)
    public int mainKeyIndex;

    @MtypeEntityTag(name = "", order = 2, length = 1024, codec = ByteArrayCodec.class)
    public byte[] data;

    public MainKeyLoad(int mainKeyIndex, byte[] data) {
        this.mainKeyIndex = mainKeyIndex;
        this.data = data;
    }

    @MtypeRespSpec
    public static class MainKeyResponse extends MtypeRspSpec {
        /**
         * This is a fixed two-byte field turned into a String by StringCodec and read through
         * getAnswerCode.
         */
        @MtypeEntityTag(name = "", order = 0, length = 2, fixedLength = 2, codec = StringCodec.class)
        public String answerCode;
        @MtypeEntityTag(name = "Checkvalue", order = 1, length = 8, fixedLength = 8, codec = ByteArrayCodec.class)
        public byte[] checkValue;

        public String getAnswerCode() {
            return answerCode;
        }

        /**
         * Returns the decoded array itself, not a copy, so a caller that changes it changes this
         * response.
         */
        public byte[] getCheckValue() {
            return checkValue;
        }
    }

}
