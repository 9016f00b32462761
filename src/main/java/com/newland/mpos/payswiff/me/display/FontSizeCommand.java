/*
 * Requests font metrics. The request is empty, and the reply gives four one-byte sizes: the width
 * and height used for Chinese characters, followed by the width and height for other characters.
 */
package com.newland.mpos.payswiff.me.display;

import com.newland.mtype.module.common.lcd.FontSize;
import com.newland.mpos.payswiff.me.message.codec.IntCodec;
import com.newland.mtypex.command.BaseCommand;
import com.newland.mtypex.packet.BaseResult;
import com.newland.mtypex.packet.CommandCode;
import com.newland.mtypex.packet.FieldDef;
import com.newland.mtypex.packet.ResultDef;

@CommandCode(code={-95,12},response= FontSizeCommand.FontSizeResult.class)
public class FontSizeCommand extends BaseCommand {

    @ResultDef
    public static class FontSizeResult extends BaseResult{

        @FieldDef(name="汉字宽度", index=0, maxLength=1, minLength=1, codec= IntCodec.class)
        public int chineseCharWidth;
        @FieldDef(name="汉字高度", index=1, maxLength=1, minLength=1, codec= IntCodec.class)
        public int chineseCharHeight;
        @FieldDef(name="字符宽度", index=2, maxLength=1, minLength=1, codec= IntCodec.class)
        public int charWidth;
        @FieldDef(name="字符高度", index=3, maxLength=1, minLength=1, codec= IntCodec.class)
        public int charHeight;


        /**
         * Passes the four values to FontSize in field order: Chinese width, Chinese height,
         * character width, character height. All four are ints, so swapping arguments here would
         * mislabel the sizes without any compile error. A new FontSize is built on every call.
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
