/*
 * Builds the command that sends a bitmap and its placement to the device. The constructor copies a
 * PicBitmap's start point, size and image into annotated fields. Their InstructionField indexes, 0
 * to 4, give the request order: x, y, width and height as two bytes each, then the bitmap through
 * BitmapSerializer. The response type declares no fields.
 */
package com.newland.lcd.element;

import android.graphics.Bitmap;

import com.newland.device.codec.BitmapSerializer;
import com.newland.device.codec.ShortField;
import com.newland.mtype.module.common.lcd.PicBitmap;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

@CommandEntity(code = {-95, 7}, responseClass = BitmapElement.BitmapInfo.class)
public class BitmapElement extends AbstractCommand {

    @ResponseEntity
    public static class BitmapInfo extends CommandResponse {
    }

    // The start point is read once for each coordinate, so bp and its start point must be non-null
    // or Java throws NullPointerException. The bitmap reference is stored as given, and
    // BitmapSerializer does its encoding later.
    public BitmapElement(PicBitmap bp) {
        x = bp.getStartPoint().getX();
        y = bp.getStartPoint().getY();
        width = bp.getWidth();
        height = bp.getHeight();
        this.bitmap = bp.getBitmap();
    }

    @InstructionField(description = "", index = 0, maxLen = 2, minLen = 2, serializer = ShortField.class)
    public int x;

    @InstructionField(description = "", index = 1, maxLen = 2, minLen = 2, serializer = ShortField.class)
    public int y;

    @InstructionField(description = "", index = 2, maxLen = 2, minLen = 2, serializer = ShortField.class)
    public int width;

    @InstructionField(description = "", index = 3, maxLen = 2, minLen = 2, serializer = ShortField.class)
    public int height;

    @InstructionField(description = "", index = 4, maxLen = 1024, serializer = BitmapSerializer.class)
    public Bitmap bitmap;
}
