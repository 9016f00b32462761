/*
 * Builds the command with code A1 04 that sends a screen point: X then Y, two bytes each through
 * NumericCodec, and the response adds no fields.
 */
package com.newland.me.lcd;

import com.newland.me.codec.NumericCodec;
import com.newland.mtype.module.common.lcd.Point;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

@CommandEntity(code = { (byte) 0xA1,
        (byte) 0x04 }, responseClass = LcdPoint.LcdPointResponse.class)
public class LcdPoint extends AbstractCommand {

    @InstructionField(description = "X坐标", index = 0, maxLen = 2, minLen = 2, serializer = NumericCodec.class)
    public int x;

    @InstructionField(description = "Y坐标", index = 1, maxLen = 2, minLen = 2, serializer = NumericCodec.class)
    public int y;

    // Copies both coordinates out as ints at once, so the command holds its own values; a null
    // point fails here.
    public LcdPoint(Point point) {
        this.x = point.getX();
        this.y = point.getY();
    }

    @ResponseEntity
    public static class LcdPointResponse extends AbstractResponse {

    }
}
