/*
 * Packs a TerminalConfig into tag bytes with a class-wide EmvPackager and sends them under command
 * 0x1C 0x03, the code TagDataRequest also uses. Packing runs in the constructor, so any packing
 * failure surfaces there, and the response carries no fields.
 */
package com.newland.mpos.payswiff.me.emv;

import com.newland.mpos.payswiff.me.message.codec.BytesCodec;
import com.newland.mtype.module.common.emv.TerminalConfig;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.module.common.emv.EmvPackager;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * 更新PinPad配置指令
 *
 * 业务功能: 发送终端配置标签给PinPad
 *
 */
@CommandEntity(cmdCode = { 0x1C, 0x03 }, responseClass = TerminalConfigRequest.TerminalConfigResponse.class)
public class TerminalConfigRequest extends AbstractCommand {

    /**
     * emv包解析
     */
    public static final EmvPackager packager = ISOUtils.newEmvPackager();

    @InstructionField(description = "标签数据", index = 0, maxLen = 1024, codec = BytesCodec.class)
    public byte[] tagData;

    public TerminalConfigRequest(TerminalConfig terminalConfig){
        // This packager has no static getter and is used only here, because the empty response has
        // nothing to unpack.
        this.tagData = packager.pack(terminalConfig);
    }

    @ResponseEntity
    public static final class TerminalConfigResponse extends AbstractResponse {

    }

}
