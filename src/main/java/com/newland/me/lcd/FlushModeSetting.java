/*
 * Builds the command with code A1 03 that sets the flush mode, sending one FlushType value as a
 * single byte through the nested FlushTypeCodec; the response type declares no fields of its own.
 */
package com.newland.me.lcd;

import com.newland.mtype.module.common.lcd.FlushType;
import com.newland.mtypex.codec.EnumCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

@CommandEntity(code = { (byte) 0xA1,
        (byte) 0x03 }, responseClass = FlushModeSetting.FlushModeSettingResponse.class)
public class FlushModeSetting extends AbstractCommand {

    @InstructionField(description = "刷新模式", index = 0, maxLen = 1, minLen = 1, serializer = FlushTypeCodec.class)
    public FlushType flushType;

    public FlushModeSetting(FlushType flushType) {
        this.flushType = flushType;
    }

    @ResponseEntity
    public static class FlushModeSettingResponse extends AbstractResponse {

    }

    // Hands EnumCodec the FlushType class and a table of two one-byte codes, which it uses to map
    // FlushType values to the byte sent.
    public static class FlushTypeCodec extends EnumCodec {
        public FlushTypeCodec() {
            super(FlushType.class, new byte[][]{{0x00}, {0x01}});
        }
    }
}
