/*
 * Builds the command that draws a rectangle. The constructor copies a PicRectangle's start point,
 * size, fill type and colour into fields sent in index order 0 to 5: four two-byte coordinate and
 * size values, a one-byte fill type through FilledTypeCodec, and a two-byte colour through
 * ColorSerializer. The response declares no fields.
 */
package com.newland.lcd.element;

import com.newland.device.module.codec.ColorSerializer;
import com.newland.device.codec.ShortField;
import com.newland.mtype.module.common.lcd.Color;
import com.newland.mtype.module.common.lcd.FilledType;
import com.newland.mtype.module.common.lcd.PicRectangle;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.serializer.EnumSerializer;

@CommandEntity(code = {-95, 9}, responseClass = RectangleElement.RectangleInfo.class)
public class RectangleElement extends AbstractCommand {

    @ResponseEntity
    public static class RectangleInfo extends CommandResponse {
    }

    // pr and its start point must be non-null or the constructor throws NullPointerException. Fill
    // type and colour are stored as given and converted only when the fields are serialized.
    public RectangleElement(PicRectangle pr) {
        x = pr.getStartPoint().getX();
        y = pr.getStartPoint().getY();
        width = pr.getWidth();
        height = pr.getHeight();
        filledType = pr.getFilledType();
        color = pr.getColor();
    }

    @InstructionField(description = "", index = 0, maxLen = 2, minLen = 2, serializer = ShortField.class)
    public int x;

    @InstructionField(description = "", index = 1, maxLen = 2, minLen = 2, serializer = ShortField.class)
    public int y;

    @InstructionField(description = "", index = 2, maxLen = 2, minLen = 2, serializer = ShortField.class)
    public int width;

    @InstructionField(description = "", index = 3, maxLen = 2, minLen = 2, serializer = ShortField.class)
    public int height;

    @InstructionField(description = "", index = 4, maxLen = 1, minLen = 1, serializer = FilledTypeCodec.class)
    public FilledType filledType;

    @InstructionField(description = "", index = 5, maxLen = 2, minLen = 2, serializer = ColorSerializer.class)
    public Color color;

    // Supplies EnumSerializer with the FilledType class and a table of two one-byte codes, used
    // for the fill-type field at index 4.
    public static class FilledTypeCodec extends EnumSerializer {
        public FilledTypeCodec() {
            super(FilledType.class, new byte[][]{{0x01}, {0x00}});
        }
    }
}
