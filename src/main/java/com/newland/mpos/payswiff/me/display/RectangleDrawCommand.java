/*
 * Draws a rectangle. The constructor copies the origin, size, fill mode and colour from a
 * PicRectangle. They are sent in index order as four two-byte values, one mode byte and a two-byte
 * colour. FilledTypeMapping turns the fill mode into its byte, and the reply is empty.
 */
package com.newland.mpos.payswiff.me.display;

import com.newland.me.codec.ColorCodec;
import com.newland.mpos.payswiff.me.message.codec.Int16Codec;
import com.newland.mtype.module.common.lcd.Color;
import com.newland.mtype.module.common.lcd.FilledType;
import com.newland.mtype.module.common.lcd.PicRectangle;
import com.newland.mtypex.command.BaseCommand;
import com.newland.mtypex.mapping.EnumMapping;
import com.newland.mtypex.packet.BaseResult;
import com.newland.mtypex.packet.CommandCode;
import com.newland.mtypex.packet.FieldDef;
import com.newland.mtypex.packet.ResultDef;

@CommandCode(code={-95,9},response= RectangleDrawCommand.RectangleDrawResult.class)
public class RectangleDrawCommand extends BaseCommand {

    @FieldDef(name="起点X坐标", index=0, maxLength=2, minLength=2, codec= Int16Codec.class)
    public int x;
    @FieldDef(name="起点Y坐标", index=1, maxLength=2, minLength=2, codec= Int16Codec.class)
    public int y;
    @FieldDef(name="矩形的宽", index=2, maxLength=2, minLength=2, codec= Int16Codec.class)
    public int width;
    @FieldDef(name="矩形的高", index=3, maxLength=2, minLength=2, codec= Int16Codec.class)
    public int height;
    // Takes only one byte on the wire; the FilledType is converted through the table in
    // FilledTypeMapping.
    @FieldDef(name="模式", index=4, maxLength=1, minLength=1, codec= FilledTypeMapping.class)
    public FilledType filledType;
    @FieldDef(name="颜色值", index=5, maxLength=2, minLength=2, codec= ColorCodec.class)
    public Color color;

    public RectangleDrawCommand(PicRectangle picRectangle) {
        x = picRectangle.getStartPoint().getX();
        y = picRectangle.getStartPoint().getY();
        width = picRectangle.getWidth();
        height = picRectangle.getHeight();
        filledType = picRectangle.getFilledType();
        color = picRectangle.getColor();
    }

    @ResultDef
    public static class RectangleDrawResult extends BaseResult{}

    // Lists 0x01 before 0x00, the reverse of the order used by FlushTypeMapping and
    // ScreenTypeMapping. The constant in the first position is therefore sent as 0x01 and the next
    // as 0x00, so the row order must be kept as is.
    public static class FilledTypeMapping extends EnumMapping {
        public FilledTypeMapping() {

            super(FilledType.class,new byte[][]
                    { { 0x01 }, { 0x00 } });
        }
    }
}
