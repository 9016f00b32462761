/*
 * Builds a request for the same command bytes as EmvTagData, 0x1C 0x03. Instead of taking raw
 * bytes, it derives the payload by packing a TerminalConfig through a shared EMV packager. The
 * packing runs once, inside the constructor, so the object carries only the resulting bytes and
 * its empty response spec.
 */
package com.newland.me.emv;

import com.newland.me.codec.ByteArrayCodec;
import com.newland.mtype.module.common.emv.TerminalConfig;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.module.common.emv.EmvPackager;
import com.newland.mtypex.protocol.MtypeCmdTag;
import com.newland.mtypex.protocol.MtypeEntityTag;
import com.newland.mtypex.protocol.MtypeRespSpec;
import com.newland.mtypex.protocol.MtypeRspSpec;
import com.newland.mtypex.request.MtypeReqAbs;

@MtypeCmdTag(cmd = {0x1C, 0x03}, rspCls = TerminalConfigData.TerminalConfigDataSpec.class)
public class TerminalConfigData extends MtypeReqAbs {
    // One packager is created when the class loads and is shared by every instance through this
    // public static field.
    public static final EmvPackager packager = ISOUtils.newEmvPackager();

    @MtypeEntityTag(name = "", order = 0, length = 1024, codec = ByteArrayCodec.class)
    public byte[] tagData;

    public TerminalConfigData(TerminalConfig config) {
        // Because tagData is computed here, later changes to the config object are not reflected
        // in an already built request.
        this.tagData = packager.pack(config);
    }

    @MtypeRespSpec
    public static final class TerminalConfigDataSpec extends MtypeRspSpec {
    }
}
