/*
 * Defines a command with no request fields whose response carries four one-byte font metrics: two
 * named for Chinese characters and two for ordinary characters. toFontSize gathers them into a
 * FontSize.
 */
package com.newland.lcd.element;

import com.newland.device.codec.IntegerSerializer;
import com.newland.mtype.module.common.lcd.FontSize;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

@CommandEntity(code = {-95, 12}, responseClass = FontSizeElement.FontSizeInfo.class)
public class FontSizeElement extends AbstractCommand {


    @ResponseEntity
    public static class FontSizeInfo extends CommandResponse {
        /**
         * Indexes 0 to 3 fix the response byte order: Chinese width, Chinese height, character
         * width, character height, one byte each.
         */
        @InstructionField(description = "", index = 0, maxLen = 1, minLen = 1, serializer = IntegerSerializer.class)
        public int chineseCharWidth;

        @InstructionField(description = "", index = 1, maxLen = 1, minLen = 1, serializer = IntegerSerializer.class)
        public int chineseCharHeight;

        @InstructionField(description = "", index = 2, maxLen = 1, minLen = 1, serializer = IntegerSerializer.class)
        public int charWidth;

        @InstructionField(description = "", index = 3, maxLen = 1, minLen = 1, serializer = IntegerSerializer.class)
        public int charHeight;

        /**
         * Passes the fields in the same order as their response indexes, so swapping arguments
         * here would mix up widths and heights.
         */
        public FontSize toFontSize() {
            return new FontSize(chineseCharWidth, chineseCharHeight, charWidth, charHeight);
        }

        public int getChineseCharWidth() {
            return chineseCharWidth;
        }

        public int getChineseCharHeight() {
            return chineseCharHeight;
        }

        public int getCharWidth() {
            return charWidth;
        }

        public int getCharHeight() {
            return charHeight;
        }
    }
}
