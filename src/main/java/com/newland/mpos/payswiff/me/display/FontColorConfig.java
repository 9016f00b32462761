/*
 * Builds the device instruction with code {-95, 13} that sets the current font colour; the fields
 * go out in index order, the colour as two bytes through ColorCodec and the mode as one byte, and
 * the reply, Spec, carries no fields.
 */
package com.newland.mpos.payswiff.me.display;

import com.newland.me.codec.ByteCodec;
import com.newland.me.codec.ColorCodec;
import com.newland.mtype.module.common.lcd.Color;
import com.newland.mtypex.instruction.AbstractInstruction;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.InstructionCode;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * 设置当前字体颜色的参数类
 */
@InstructionCode(code = {-95, 13}, response = FontColorConfig.Spec.class)
public class FontColorConfig extends AbstractInstruction {
    @InstructionField(description = "颜色值", index = 0, maxLen = 2, minLen = 2, codec = ColorCodec.class)
    public Color color;
    @InstructionField(description = "字体颜色模式", index = 1, maxLen = 1, minLen = 1, codec = ByteCodec.class)
    public byte type;

    // Both values are stored as given; nothing here checks the mode byte.
    public FontColorConfig(Color color, byte type) {
        this.color = color;
        this.type = type;
    }

    @ResponseEntity
    public static class Spec extends AbstractResponse {
    }
}
