/*
 * Fills the same six ordered fields as the decrypt command, from the working key, the mode and the
 * caller's data, and sends them in order 0 to 5. The reply carries one byte field of up to 1024
 * bytes.
 */
package com.newland.me.security;

import com.newland.me.codec.ByteArrayCodec;
import com.newland.me.codec.IntegerSerializer;
import com.newland.mtype.module.common.pin.EncryptType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtypex.protocol.MtypeCmdTag;
import com.newland.mtypex.protocol.MtypeEntityTag;
import com.newland.mtypex.protocol.MtypeRespSpec;
import com.newland.mtypex.protocol.MtypeRspSpec;
import com.newland.mtypex.request.MtypeReqAbs;

/**
 * <pre>
 *     command      : 1A
 *     sub-command  : 10
 *     desc 	: 外置密码键盘加密
 * </pre>
 * Data: mode (its ordinal), key index, external key, PIN key index, extension data, data; the reply
 * is the result data.
 */
@MtypeCmdTag(cmd = {0x1A, 0x10}, rspCls = EncryptRequest.EncryptResponse.class)
public class EncryptRequest extends MtypeReqAbs {
    // The EncryptType ordinal: any change to that enum's order changes the byte sent.
    @MtypeEntityTag(name = "", order = 0, length = 1, fixedLength = 1, codec = IntegerSerializer.class)
    public int encryptType;
    @MtypeEntityTag(name = "", order = 1, length = 1, fixedLength = 1, codec = IntegerSerializer.class)
    public int keyIndex;
    // Outside key bytes go here only when the key is marked as outside; otherwise an empty array
    // is sent.
    @MtypeEntityTag(name = "", order = 2, length = 24, codec = ByteArrayCodec.class)
    public byte[] wkBody;
    @MtypeEntityTag(name = "", order = 3, length = 1, fixedLength = 1, codec = IntegerSerializer.class)
    public int pinKeyIndex;
    // Both arrays are stored as the caller's references, with no copy and no empty default for
    // null.
    @MtypeEntityTag(name = "", order = 4, length = 64, codec = ByteArrayCodec.class)
    public byte[] extensionData;
    @MtypeEntityTag(name = "", order = 5, length = 1024, codec = ByteArrayCodec.class)
    public byte[] data;

    public EncryptRequest(WorkingKey workingKey, EncryptType encryptType, byte[] data, byte[] extensionData,
            int pinKeyIndex) {
        // encryptType and workingKey are dereferenced immediately, so neither may be null.
        this.encryptType = encryptType.ordinal();
        this.keyIndex = workingKey.getIndex();
        this.wkBody = workingKey.isUsingOutWK() ? workingKey.getWk() : new byte[0];
        this.pinKeyIndex = pinKeyIndex;
        this.extensionData = extensionData;
        this.data = data;
    }

    @MtypeRespSpec
    public static class EncryptResponse extends MtypeRspSpec {
        /**
         * Up to 1024 bytes of result.
         */
        @MtypeEntityTag(name = "", order = 0, length = 1024, codec = ByteArrayCodec.class)
        public byte[] data;

        public byte[] getData() {
            return data;
        }
    }
}
