/*
 * Builds the command that draws a line. The constructor copies a PicLine's start and end
 * coordinates and its colour into fields sent at indexes 0 to 4, two bytes each, with the colour
 * encoded by ColorSerializer. The response declares no fields.
 */
package com.newland.lcd.element;

import com.newland.device.module.codec.ColorSerializer;
import com.newland.device.codec.ShortField;
import com.newland.mtype.module.common.lcd.Color;
import com.newland.mtype.module.common.lcd.PicLine;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

@CommandEntity(code = {-95, 8}, responseClass = LineElement.LineInfo.class)
public class LineElement extends AbstractCommand {

    @ResponseEntity
    public static class LineInfo extends CommandResponse {
    }

    // Each point is fetched again for every coordinate, so pl and both of its points must be
    // non-null or the constructor throws NullPointerException.
    public LineElement(PicLine pl) {
        startX = pl.getStartPoint().getX();
        startY = pl.getStartPoint().getY();
        endX = pl.getEndPoint().getX();
        endY = pl.getEndPoint().getY();
        color = pl.getColor();
    }

    @InstructionField(description = "", index = 0, maxLen = 2, minLen = 2, serializer = ShortField.class)
    public int startX;

    @InstructionField(description = "", index = 1, maxLen = 2, minLen = 2, serializer = ShortField.class)
    public int startY;

    @InstructionField(description = "", index = 2, maxLen = 2, minLen = 2, serializer = ShortField.class)
    public int endX;

    @InstructionField(description = "", index = 3, maxLen = 2, minLen = 2, serializer = ShortField.class)
    public int endY;

    @InstructionField(description = "", index = 4, maxLen = 2, minLen = 2, serializer = ColorSerializer.class)
    public Color color;
}
