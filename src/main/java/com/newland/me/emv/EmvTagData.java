/*
 * Wraps a caller-supplied byte array as the only payload field of a request bound to command bytes
 * 0x1C 0x03. Its nested response spec declares no fields.
 */
package com.newland.me.emv;

import com.newland.me.codec.ByteArrayCodec;
import com.newland.mtypex.protocol.MtypeCmdTag;
import com.newland.mtypex.protocol.MtypeEntityTag;
import com.newland.mtypex.protocol.MtypeRespSpec;
import com.newland.mtypex.protocol.MtypeRspSpec;
import com.newland.mtypex.request.MtypeReqAbs;

/**
 * <pre>
 *     command      : 1C
 *     sub-command  : 03
 *     name         : 写EMV 标签数据
 * </pre>
 */

@MtypeCmdTag(cmd = {0x1C, 0x03}, rspCls = EmvTagData.TagDataSpec.class)
public class EmvTagData extends MtypeReqAbs {

    // The annotation gives length 1024 with no fixedLength, unlike the single-byte fields
    // elsewhere. The constructor stores the caller's array reference without copying or checking
    // it.
    @MtypeEntityTag(name = "", order = 0, length = 1024, codec = ByteArrayCodec.class)
    public byte[] tagData;

    public EmvTagData(byte[] tagData) {
        this.tagData = tagData;
    }

    @MtypeRespSpec
    public static final class TagDataSpec extends MtypeRspSpec {
    }
}
