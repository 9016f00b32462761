/*
 * Builds the indicator-light blink instruction {29, 2}: blink count and colour go out as one byte
 * each and the interval as two bytes through ShortCodec, in index order, and the reply
 * LedBlinkSpec carries no fields.
 */
package com.newland.mpos.payswiff.me.led;

import com.newland.me.codec.ByteCodec;
import com.newland.mpos.payswiff.me.message.codec.IntCodec;
import com.newland.mpos.payswiff.me.message.codec.ShortCodec;
import com.newland.mtypex.instruction.AbstractInstruction;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.InstructionCode;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * 闪烁指示灯参数
 *
 */
@InstructionCode(code = {29, 2}, response = LedBlinkConfig.LedBlinkSpec.class)
public class LedBlinkConfig extends AbstractInstruction {

    //闪烁次数
    @InstructionField(description = "闪烁次数", index = 0, maxLen = 1, minLen = 1, codec = IntCodec.class)
    public int blinkCount;

    //指示灯颜色
    @InstructionField(description = "指示灯颜色", index = 1, maxLen = 1, minLen = 1, codec = ByteCodec.class)
    public byte blinkColor;

    //闪烁时间间隔
    @InstructionField(description = "闪烁时间间隔", index = 2, maxLen = 2, minLen = 2, codec = ShortCodec.class)
    public int blinkInterval;
    /**
     * 构造方法
     */
    public LedBlinkConfig(int blinkCount, byte blinkColor, int blinkInterval) {
        // Values are stored without range checks; blinkCount is encoded in one byte and
        // blinkInterval, though an int, in two, so callers must keep them within those widths.
        super();
        this.blinkCount = blinkCount;
        this.blinkColor = blinkColor;
        this.blinkInterval = blinkInterval;
    }

    @ResponseEntity
    public static class LedBlinkSpec extends AbstractResponse {

        public LedBlinkSpec() {

        }
    }

}
