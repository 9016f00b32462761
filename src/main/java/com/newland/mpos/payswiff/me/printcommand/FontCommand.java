/*
 * Builds a font-setting command from three printer enums: literal type, setting scope and font
 * type. Each enum is written as one byte, in index order, by its own nested EnumCodec subclass.
 * The reply is a FontResponse with no fields of its own. It shares the command code 0x1B 0x53 with
 * other setting commands but has no leading type byte.
 */
package com.newland.mpos.payswiff.me.printcommand;

import com.newland.mtype.module.common.printer.FontSettingScope;
import com.newland.mtype.module.common.printer.FontType;
import com.newland.mtype.module.common.printer.LiteralType;
import com.newland.mtypex.codec.EnumCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.command.ResponseDefinition;

@CommandDefinition(code = {0x1B, 0x53}, responseClass = FontCommand.FontResponse.class)
public class FontCommand extends AbstractCommand {

    @CommandField(codec = LiteralTypeCodec.class, description = "中文/西文标识", index = 0, maxLength = 1, minLength = 1)
    public LiteralType literalType;

    @CommandField(codec = FontSettingScodeCodec.class, description = "", index = 1, maxLength = 1, minLength = 1)
    public FontSettingScope fontSettingScope;

    @CommandField(codec = FontTypeCodec.class, index = 2, description = "", maxLength = 1, minLength = 1)
    public FontType fontType;

    // Stores the three arguments exactly as given, with no null or value checks. Encoding them is
    // left to the field codecs.
    public FontCommand(LiteralType literalType,
                       FontSettingScope fontSettingScope, FontType fontType) {
        super();
        this.literalType = literalType;
        this.fontSettingScope = fontSettingScope;
        this.fontType = fontType;
    }

    // Gives EnumCodec the enum class and an empty byte table. How LiteralType values become bytes
    // is therefore decided inside EnumCodec.
    public static class LiteralTypeCodec extends EnumCodec {

        public LiteralTypeCodec() {
            super(LiteralType.class, new byte[][]{});
        }

    }

    // Built like LiteralTypeCodec: the FontSettingScope class with an empty byte table.
    public static class FontSettingScodeCodec extends EnumCodec {

        public FontSettingScodeCodec() {
            super(FontSettingScope.class, new byte[][]{});
        }

    }

    // Built like the other two codecs, for FontType, with an empty byte table.
    public static class FontTypeCodec extends EnumCodec {

        public FontTypeCodec() {
            super(FontType.class, new byte[][]{});
        }

    }

    // Declares no fields, so the reply carries no data that callers can read.
    @ResponseDefinition
    public static class FontResponse extends AbstractResponse {

    }

}
