/*
 * Builds the 0x1B 'S' printer command that sets the font. It carries three one-byte fields: the
 * literal type, the setting scope and the font type. A nested codec tied to each field's enum
 * encodes it. The constructor fills all three fields, and the reply carries no fields.
 */
package com.newland.me.printer2;

import com.newland.mtype.module.common.printer.FontSettingScope;
import com.newland.mtype.module.common.printer.FontType;
import com.newland.mtype.module.common.printer.LiteralType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.codec.AbstractIntegerishEnumCodec;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

@CommandEntity(command = {0x1B, 'S'}, response = FontSetting.FontSettingResponse.class)
public class FontSetting extends AbstractCommand {

	// Stores the three arguments as given; null is not checked here.
	public FontSetting(LiteralType literalType, FontSettingScope fontSettingScope, FontType fontType) {
		this.literalType = literalType;
		this.fontSettingScope = fontSettingScope;
		this.fontType = fontType;
	}


	// Index 0 puts this field first, ahead of scope and font type. Each of the three fields is
	// fixed at one byte.
	@InstructionField(description = "中文/西文标识", index = 0, maxLen = 1, minLen = 1, serializer = LiteralTypeCodec.class)
	public LiteralType literalType;

	@InstructionField(description = "", index = 1, maxLen = 1, minLen = 1, serializer = FontSettingScopeCodec.class)
	public FontSettingScope fontSettingScope;

	@InstructionField(description = "", index = 2, maxLen = 1, minLen = 1, serializer = FontTypeCodec.class)
	public FontType fontType;


	// Each of the three codecs binds one enum class to AbstractIntegerishEnumCodec and passes it
	// an empty byte table.
	public static class LiteralTypeCodec extends AbstractIntegerishEnumCodec {

		public LiteralTypeCodec() {
			super(LiteralType.class, new byte[][]{});
		}
	}

	public static class FontSettingScopeCodec extends AbstractIntegerishEnumCodec {

		public FontSettingScopeCodec() {
			super(FontSettingScope.class, new byte[][]{});
		}
	}

	public static class FontTypeCodec extends AbstractIntegerishEnumCodec {
		public FontTypeCodec() {
			super(FontType.class, new byte[][]{});
		}
	}

	@ResponseEntity
	public static class FontSettingResponse extends AbstractResponse {
	}
}
