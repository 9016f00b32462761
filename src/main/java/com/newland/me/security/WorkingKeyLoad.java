/*
 * Sends a working key for command 0x1A 0x15. The request holds a one-byte key type, one-byte main
 * and working key indexes, and a data field. Its reply has the same shape as MainKeyLoad's: a
 * two-byte answer code and an eight-byte check value with getters. WorkingKeyTypeCodec supplies
 * the byte table that turns the WorkingKeyType field into its single byte.
 */
package com.newland.me.security;

import com.newland.me.codec.ByteArrayCodec;
import com.newland.me.codec.IntegerSerializer;
import com.newland.me.codec.StringCodec;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtypex.codec.BasicOrginalCodec;
import com.newland.mtypex.protocol.MtypeCmdTag;
import com.newland.mtypex.protocol.MtypeEntityTag;
import com.newland.mtypex.protocol.MtypeRespSpec;
import com.newland.mtypex.protocol.MtypeRspSpec;
import com.newland.mtypex.request.MtypeReqAbs;

/**
 * <pre>
 *     command      : 1A
 *     sub-command  : 15
 *     desc 	: 下发工作密钥
 * </pre>
 */
@MtypeCmdTag(cmd = {0x1A, 0x15}, rspCls = WorkingKeyLoad.WorkingKeyResponse.class)
public class WorkingKeyLoad extends MtypeReqAbs {
    // Unlike MainKeyLoad, whose fields start at order 1, this request starts at order 0 with the
    // key type.
    @MtypeEntityTag(name = "", order = 0, length = 1, fixedLength = 1, codec = WorkingKeyTypeCodec.class)
    public WorkingKeyType type;
    // Both index fields are ints declared as a single fixed byte each, encoded by
    // IntegerSerializer.
    @MtypeEntityTag(name = "", order = 1, length = 1, fixedLength = 1, codec = IntegerSerializer.class)
    public int mainKeyIndex;
    @MtypeEntityTag(name = "工作密钥索引", order = 2, length = 1, fixedLength = 1, codec = IntegerSerializer.class)
    public int workingKeyIndex;
    // Declared with length 24 and no fixedLength, far below the 1024 MainKeyLoad allows for its
    // key data.
    @MtypeEntityTag(name = "", order = 3, length = 24, codec = ByteArrayCodec.class)
    public byte[] data;

    public WorkingKeyLoad(WorkingKeyType type, int mainKeyIndex, int workingKeyIndex, byte[] data) {
        this.type = type;
        this.mainKeyIndex = mainKeyIndex;
        this.workingKeyIndex = workingKeyIndex;
        this.data = data;
    }

    @MtypeRespSpec
    public static class WorkingKeyResponse extends MtypeRspSpec {
        @MtypeEntityTag(name = "", order = 0, length = 2, fixedLength = 2, codec = StringCodec.class)
        public String answerCode;
        /**
         * The field is spelled checkvalue, but it is read through getCheckValue, the same getter
         * name MainKeyResponse uses.
         */
        @MtypeEntityTag(name = "Checkvalue", order = 1, length = 8, fixedLength = 8, codec = ByteArrayCodec.class)
        public byte[] checkvalue;

        public String getAnswerCode() {
            return answerCode;
        }

        public byte[] getCheckValue() {
            return checkvalue;
        }
    }

    // Gives BasicOrginalCodec six one-byte codes in two runs, 0x01 to 0x03 and 0x11 to 0x13, for
    // the WorkingKeyType field.
    public static class WorkingKeyTypeCodec extends BasicOrginalCodec {
        public WorkingKeyTypeCodec() {
            super(WorkingKeyType.class, new byte[][]{
                    new byte[]{0x01},
                    new byte[]{0x02},
                    new byte[]{0x03},
                    new byte[]{0x11},
                    new byte[]{0x12},
                    new byte[]{0x13}

            });
        }
    }

}
