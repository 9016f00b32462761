/*
 * Forwards an opaque byte payload through command 0x1A 0x16, together with a maximum receive
 * length and a timeout. The length and timeout are each two fixed bytes handled by NumericCodec.
 * The reply pairs a one-byte result, turned into a TransResultCode by the nested ResultCodeCodec,
 * with the returned bytes. ResultCodeCodec does its work only by handing BasicOrginalCodec the
 * enum class and a byte table.
 */
package com.newland.me.security;

import com.newland.me.codec.ByteArrayCodec;
import com.newland.me.codec.NumericCodec;
import com.newland.mtype.module.common.externalPin.TransResultCode;
import com.newland.mtypex.codec.BasicOrginalCodec;
import com.newland.mtypex.protocol.MtypeCmdTag;
import com.newland.mtypex.protocol.MtypeEntityTag;
import com.newland.mtypex.protocol.MtypeRespSpec;
import com.newland.mtypex.protocol.MtypeRspSpec;
import com.newland.mtypex.request.MtypeReqAbs;

/**
 * <pre>
 *     command      : 1A
 *     sub-command  : 16
 *     desc 	: 透传外置密码键盘
 * </pre>
 */
@MtypeCmdTag(cmd = {0x1A, 0x16}, rspCls = PinTransmit.PinTransmitResponse.class)
public class PinTransmit extends MtypeReqAbs {

    // The annotation names this the maximum length to receive. It is a separate value from the
    // 1024 declared for respData in the response.
    @MtypeEntityTag(name = "接收的最大长度", order = 1, length = 2, fixedLength = 2, codec = NumericCodec.class)
    public int respDataLength;
    // Two fixed bytes through NumericCodec; this class does not state the unit.
    @MtypeEntityTag(name = "", order = 2, length = 2, fixedLength = 2, codec = NumericCodec.class)
    public int timeout;
    @MtypeEntityTag(name = "", order = 3, length = 1024, codec = ByteArrayCodec.class)
    public byte[] data;

    public PinTransmit(int respDataLength, int timeout, byte[] data) {
        this.respDataLength = respDataLength;
        this.timeout = timeout;
        this.data = data;
    }

    @MtypeRespSpec
    public static class PinTransmitResponse extends MtypeRspSpec {
        /**
         * Decoded through ResultCodeCodec below rather than a general serializer.
         */
        @MtypeEntityTag(name = "", order = 0, length = 1, fixedLength = 1, codec = ResultCodeCodec.class)
        public TransResultCode transResultCode;
        @MtypeEntityTag(name = "", order = 1, length = 1024, codec = ByteArrayCodec.class)
        public byte[] respData;

        public TransResultCode getTransResultCode() {
            return transResultCode;
        }

        public byte[] getRespData() {
            return respData;
        }
    }

    // Passes BasicOrginalCodec the TransResultCode class and a table of two one-byte codes.
    public static class ResultCodeCodec extends BasicOrginalCodec {
        public ResultCodeCodec() {
            super(TransResultCode.class, new byte[][]{
                    new byte[]{0x00},
                    new byte[]{0x01}
            });
        }
    }
}
