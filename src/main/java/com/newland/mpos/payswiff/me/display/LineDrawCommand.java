/*
 * Draws a straight line. The constructor copies both endpoints and the colour out of a PicLine.
 * They are sent in index order as four two-byte coordinates, start x and y then end x and y,
 * followed by a two-byte colour encoded by ColorCodec. The reply is empty.
 */
package com.newland.mpos.payswiff.me.display;

import com.newland.me.codec.ColorCodec;
import com.newland.mpos.payswiff.me.message.codec.Int16Codec;
import com.newland.mtype.module.common.lcd.Color;
import com.newland.mtype.module.common.lcd.PicLine;
import com.newland.mtypex.command.BaseCommand;
import com.newland.mtypex.packet.BaseResult;
import com.newland.mtypex.packet.CommandCode;
import com.newland.mtypex.packet.FieldDef;
import com.newland.mtypex.packet.ResultDef;

@CommandCode(code={-95,8}, response= LineDrawCommand.LineDrawResult.class)
public class LineDrawCommand extends BaseCommand {

    @FieldDef(name="起点X坐标", index=0, maxLength=2, minLength=2, codec= Int16Codec.class)
    public int startX;
    @FieldDef(name="起点Y坐标", index=1, maxLength=2, minLength=2, codec= Int16Codec.class)
    public int startY;
    @FieldDef(name="终点X坐标", index=2, maxLength=2, minLength=2, codec= Int16Codec.class)
    public int endX;
    @FieldDef(name="终点Y坐标", index=3, maxLength=2, minLength=2, codec= Int16Codec.class)
    public int endY;
    @FieldDef(name="颜色值", index=4, maxLength=2, minLength=2, codec= ColorCodec.class)
    public Color color;

    // Reads both points at construction, so later changes to the PicLine's coordinates do not
    // affect this command. getStartPoint and getEndPoint must both return non-null points, or a
    // NullPointerException is thrown here.
    public LineDrawCommand(PicLine picLine) {
        startX = picLine.getStartPoint().getX();
        startY = picLine.getStartPoint().getY();
        endX = picLine.getEndPoint().getX();
        endY = picLine.getEndPoint().getY();
        color = picLine.getColor();
    }

    @ResultDef
    public static class LineDrawResult extends BaseResult{}


}
