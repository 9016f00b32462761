/*
 * Builds a font-setting command from three enum choices, each written as one byte by its own
 * nested EnumFieldSerializer subclass. It shares code 0x1B 'S' with the density, line-spacing and
 * word-stock commands. Unlike them, it declares no leading type byte: the literal type comes first
 * at index 0, then the setting scope at index 1 and the font type at index 2. The reply is empty.
 */
package com.newland.printer;

import com.newland.mtype.module.common.printer.FontSettingScope;
import com.newland.mtype.module.common.printer.FontType;
import com.newland.mtype.module.common.printer.LiteralType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.serializer.EnumFieldSerializer;

@CommandEntity(commandCode = {0x1B, 'S'}, responseClass = FontSettingCommand.FontSettingResponse.class)
public class FontSettingCommand extends AbstractCommand {
    @InstructionField(description = "中文/西文标识", index = 0, maxLen = 1, minLen = 1, serializer = LiteralTypeCodec.class)
    public LiteralType literalType;
    @InstructionField(description = "", index = 1, maxLen = 1, minLen = 1, serializer = FontSettingScopeCodec.class)
    public FontSettingScope fontSettingScope;
    @InstructionField(description = "", index = 2, maxLen = 1, minLen = 1, serializer = FontTypeCodec.class)
    public FontType fontType;
    
    // Stores the three enum values exactly as given; nothing is checked here, so the codecs
    // receive whatever the caller passed.
    public FontSettingCommand(LiteralType literalType, FontSettingScope fontSettingScope, FontType fontType ){
    	this.literalType = literalType;
    	this.fontSettingScope = fontSettingScope;
    	this.fontType = fontType;
    }
    
    @ResponseEntity
    public static class FontSettingResponse extends CommandResponse {
    }
    
    // Hands EnumFieldSerializer the LiteralType class and its byte table for the index 0 field;
    // FontSettingScopeCodec and FontTypeCodec below follow the same pattern for indexes 1 and 2.
    public static class LiteralTypeCodec extends EnumFieldSerializer {
        public LiteralTypeCodec() {
            super(LiteralType.class, new byte[][] {
                    });
        }
    }
    
    public static class FontSettingScopeCodec extends EnumFieldSerializer {
        public FontSettingScopeCodec() {
            super(FontSettingScope.class, new byte[][] {
                    });
        }
    }
    
    public static class FontTypeCodec extends EnumFieldSerializer {
        public FontTypeCodec() {
            super(FontType.class, new byte[][] {
                    });
        }
    }
}
