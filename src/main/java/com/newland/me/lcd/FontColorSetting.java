/*
 * Builds the command with code A1 0D that sets the font colour; its payload is the colour in two
 * bytes from ColorCodec followed by one mode byte, and the response adds no fields.
 */
package com.newland.me.lcd;

import com.newland.me.codec.ByteCodec;
import com.newland.me.codec.ColorCodec;
import com.newland.mtype.module.common.lcd.Color;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

@CommandEntity(code = { (byte) 0xA1,
        0x0D }, responseClass = FontColorSetting.FontColorSettingResponse.class)
public class FontColorSetting extends AbstractCommand {

    @InstructionField(description = "颜色值", index = 0, maxLen = 2, minLen = 2, serializer = ColorCodec.class)
    public Color color;

    // Sent as given through ByteCodec at index 1, after the colour; the constructor accepts any
    // byte and checks nothing.
    @InstructionField(description = "字体颜色模式", index = 1, maxLen = 1, minLen = 1, serializer = ByteCodec.class)
    public byte type;

    public FontColorSetting(Color color, byte type) {
        this.color = color;
        this.type = type;
    }

    @ResponseEntity
    public static class FontColorSettingResponse extends AbstractResponse {

    }

}
