/*
 * Queries a point. The command sends no fields, and the response decodes two two-byte coordinates,
 * x then y, which toPoint wraps in a new Point. getX and getY return the decoded values directly.
 */
package com.newland.lcd.element;

import com.newland.device.codec.ShortField;
import com.newland.mtype.module.common.lcd.Point;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

@CommandEntity(code = {-95, 5}, responseClass = PointElement.PointInfo.class)
public class PointElement extends AbstractCommand {

    @ResponseEntity
    public static class PointInfo extends CommandResponse {
        public Point toPoint() {
            return new Point(x, y);
        }

        @InstructionField(description = "", index = 0, maxLen = 2, minLen = 2, serializer = ShortField.class)
        public int x;

        @InstructionField(description = "", index = 1, maxLen = 2, minLen = 2, serializer = ShortField.class)
        public int y;

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }
    }

}
