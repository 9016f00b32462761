/*
 * Queries screen properties. The command sends no fields, and the response decodes a two-byte
 * width, a two-byte height and a one-byte screen type, which toLcdClass combines into a new
 * LCDClass.
 */
package com.newland.lcd.element;

import com.newland.device.codec.ShortField;
import com.newland.mtype.module.common.lcd.LCDClass;
import com.newland.mtype.module.common.lcd.ScreenType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.serializer.EnumSerializer;

@CommandEntity(code = {-95, 6}, responseClass = LcdElement.LcdInfo.class)
public class LcdElement extends AbstractCommand {

    @ResponseEntity
    public static class LcdInfo extends CommandResponse {
        @InstructionField(description = "", index = 0, maxLen = 2, minLen = 2, serializer = ShortField.class)
        public int width;

        @InstructionField(description = "", index = 1, maxLen = 2, minLen = 2, serializer = ShortField.class)
        public int height;

        @InstructionField(description = "", index = 2, maxLen = 1, minLen = 1, serializer = ScreenTypeCodec.class)
        public ScreenType screenType;

        public LCDClass toLcdClass() {
            return new LCDClass(width, height, screenType);
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public ScreenType getScreenType() {
            return screenType;
        }
    }

    // Hands EnumSerializer the ScreenType class and a table of two single-byte codes, and that
    // table converts the screen-type byte at response index 2.
    public static class ScreenTypeCodec extends EnumSerializer {

        public ScreenTypeCodec() {
            super(ScreenType.class, new byte[][]{{0}, {1}});
        }
    }
}
