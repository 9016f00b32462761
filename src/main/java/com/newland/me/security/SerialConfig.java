/*
 * Packs four serial line settings, baudrate, dataBit, oddEvenCheck and stopBit, into one fixed
 * byte each for command 0x1A 0x10, with a response spec that declares no fields. Each enum field
 * names its own nested codec. Each codec subclasses BasicOrginalCodec and passes it the enum class
 * plus a byte table. StopBitType is imported from the pin package, while the other three enums
 * come from externalPin.
 */
package com.newland.me.security;

import com.newland.mtype.module.common.externalPin.BaudrateType;
import com.newland.mtype.module.common.externalPin.DataBitType;
import com.newland.mtype.module.common.externalPin.OddEvenCheckType;
import com.newland.mtype.module.common.pin.StopBitType;
import com.newland.mtypex.codec.BasicOrginalCodec;
import com.newland.mtypex.protocol.MtypeCmdTag;
import com.newland.mtypex.protocol.MtypeEntityTag;
import com.newland.mtypex.protocol.MtypeRespSpec;
import com.newland.mtypex.protocol.MtypeRspSpec;
import com.newland.mtypex.request.MtypeReqAbs;

@MtypeCmdTag(cmd = {0x1A, 0x10}, rspCls = SerialConfig.SerialConfigSpec.class)
public class SerialConfig extends MtypeReqAbs {
    // The orders 0 to 3 give the sequence of the four one-byte settings in the request body.
    @MtypeEntityTag(name = "", order = 0, length = 1, fixedLength = 1, codec = BaudrateCodec.class)
    public BaudrateType baudrate;
    @MtypeEntityTag(name = "", order = 1, length = 1, fixedLength = 1, codec = DataBitCodec.class)
    public DataBitType dataBit;
    @MtypeEntityTag(name = "", order = 2, length = 1, fixedLength = 1, codec = OddEvenCheckCodec.class)
    public OddEvenCheckType oddEvenCheck;
    @MtypeEntityTag(name = "", order = 3, length = 1, fixedLength = 1, codec = StopBitCodec.class)
    public StopBitType stopBit;

    // Arguments are stored exactly as passed, with no null checks here.
    public SerialConfig(BaudrateType baudrate, DataBitType dataBit, OddEvenCheckType oddEvenCheck, StopBitType stopBit) {
        this.baudrate = baudrate;
        this.dataBit = dataBit;
        this.oddEvenCheck = oddEvenCheck;
        this.stopBit = stopBit;
    }

    // No reply fields are declared for this command.
    @MtypeRespSpec
    public static class SerialConfigSpec extends MtypeRspSpec {

    }

    // Supplies ten one-byte codes, running 0x00 to 0x08 and then 0x0A. A code therefore cannot be
    // worked out from a position by simple arithmetic; read it from this table.
    public static class BaudrateCodec extends BasicOrginalCodec {
        public BaudrateCodec() {
            super(BaudrateType.class, new byte[][]{
                    new byte[]{0x00},
                    new byte[]{0x01},
                    new byte[]{0x02},
                    new byte[]{0x03},
                    new byte[]{0x04},
                    new byte[]{0x05},
                    new byte[]{0x06},
                    new byte[]{0x07},
                    new byte[]{0x08},
                    new byte[]{0x0A}
            });
        }
    }

    public static class DataBitCodec extends BasicOrginalCodec {
        public DataBitCodec() {
            super(DataBitType.class, new byte[][]{});
        }
    }

    public static class OddEvenCheckCodec extends BasicOrginalCodec {
        public OddEvenCheckCodec() {
            super(OddEvenCheckType.class, new byte[][]{});
        }
    }

    public static class StopBitCodec extends BasicOrginalCodec {
        public StopBitCodec() {
            super(StopBitType.class, new byte[][]{});
        }
    }

}
