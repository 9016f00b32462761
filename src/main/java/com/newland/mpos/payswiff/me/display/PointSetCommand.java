/*
 * Sends a screen position as two fixed two-byte coordinates taken from a Point at construction;
 * the reply has no fields.
 */
package com.newland.mpos.payswiff.me.display;

import com.newland.mpos.payswiff.me.message.codec.Int16Codec;
import com.newland.mtype.module.common.lcd.Point;
import com.newland.mtypex.command.BaseCommand;
import com.newland.mtypex.packet.BaseResult;
import com.newland.mtypex.packet.CommandCode;
import com.newland.mtypex.packet.FieldDef;
import com.newland.mtypex.packet.ResultDef;

@CommandCode(code={-95,4},response= PointSetCommand.PointSetResult.class)
public class PointSetCommand extends BaseCommand {

    @FieldDef(name="X坐标", index=0, maxLength=2, minLength=2, codec= Int16Codec.class)
    public int x;
    @FieldDef(name="Y坐标", index=1, maxLength=2, minLength=2, codec= Int16Codec.class)
    public int y;

    // Copies the coordinates immediately, so the Point can be reused or changed afterwards without
    // altering this command.
    public PointSetCommand(Point point) {
        x = point.getX();
        y = point.getY();
    }

    @ResultDef
    public static class PointSetResult extends BaseResult{}
}
