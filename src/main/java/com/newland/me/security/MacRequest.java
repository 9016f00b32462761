/*
 * Builds the 1A 14 MAC command. The constructor turns a MacAlgorithm and a WorkingKey into the
 * five annotated fields, and the protocol layer writes them in their order values. MacResponse
 * holds the MAC read back from the reply.
 */
package com.newland.me.security;

import com.newland.me.codec.ByteArrayCodec;
import com.newland.me.codec.IntegerSerializer;
import com.newland.mtype.module.common.pin.MacAlgorithm;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtypex.protocol.MtypeCmdTag;
import com.newland.mtypex.protocol.MtypeEntityTag;
import com.newland.mtypex.protocol.MtypeRespSpec;
import com.newland.mtypex.protocol.MtypeRspSpec;
import com.newland.mtypex.request.MtypeReqAbs;

/**
 * <pre>
 *     command      : 1A
 *     sub-command  : 14
 *     desc 	: 外置密码键盘计算MAC
 * </pre>
 * Data: algorithm (its ordinal), key index, external key, PIN key index, data; the reply is the
 * MAC.
 */
@MtypeCmdTag(cmd = {0x1A, 0x14}, rspCls = MacRequest.MacResponse.class)
public class MacRequest extends MtypeReqAbs {
    // Sent as the enum's ordinal, so reordering the constants of MacAlgorithm changes the byte the
    // device receives.
    @MtypeEntityTag(name = "", order = 0, length = 1, fixedLength = 1, codec = IntegerSerializer.class)
    public int algorithm;
    @MtypeEntityTag(name = "", order = 1, length = 1, fixedLength = 1, codec = IntegerSerializer.class)
    public int keyIndex;
    @MtypeEntityTag(name = "", order = 2, length = 24, codec = ByteArrayCodec.class)
    public byte[] wkBody;
    @MtypeEntityTag(name = "", order = 3, length = 1, fixedLength = 1, codec = IntegerSerializer.class)
    public int pinKeyIndex;
    @MtypeEntityTag(name = "", order = 4, length = 1024, codec = ByteArrayCodec.class)
    public byte[] data;

    public MacRequest(MacAlgorithm algorithm, WorkingKey workingKey, byte[] data, int pinKeyIndex) {
        this.algorithm = algorithm.ordinal();
        this.keyIndex = workingKey.getIndex();
        // An external working key sends its body here. Otherwise the field gets an empty array
        // instead of null, so the codec always has an array to encode.
        this.wkBody = workingKey.isUsingOutWK() ? workingKey.getWk() : new byte[0];
        this.pinKeyIndex = pinKeyIndex;
        // The caller's array is kept as it is, not copied, and the field allows up to 1024 bytes.
        this.data = data;
    }

    @MtypeRespSpec
    public static class MacResponse extends MtypeRspSpec {
        /**
         * Up to 16 bytes of MAC, read from the reply.
         */
        @MtypeEntityTag(name = "MAC", order = 0, length = 16, codec = ByteArrayCodec.class)
        public byte[] mac;

        public byte[] getMac() {
            return mac;
        }
    }
}
