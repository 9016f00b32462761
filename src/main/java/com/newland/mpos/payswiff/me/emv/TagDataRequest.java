/*
 * Wraps caller-prepared tag bytes into command 0x1C 0x03 and expects a response with no fields.
 * TerminalConfigRequest uses the same code but packs a TerminalConfig instead of taking raw bytes.
 */
package com.newland.mpos.payswiff.me.emv;

import com.newland.mpos.payswiff.me.message.codec.BytesCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * 业务功能: 发送tag标签数据给PinPad
 *
 */
@CommandEntity(cmdCode = { 0x1C, 0x03 }, responseClass = TagDataRequest.TagDataResponse.class)
public class TagDataRequest extends AbstractCommand {
    
    @InstructionField(description = "标签数据", index = 0, maxLen = 1024, codec = BytesCodec.class)
    public byte[] tagData;
    
    public TagDataRequest(byte[] tagData) {
        // Stored by reference, without a copy or a length check here.
        this.tagData = tagData;
    }
    
    @ResponseEntity
    public static final class TagDataResponse extends AbstractResponse {
        
    }
}
