/*
 * Builds the instruction that sets a display color: a two-byte color value followed by a one-byte
 * mode, sent in field-index order, with a response type that adds no fields.
 */
package com.newland.lcd.element;

import com.newland.me.codec.ByteCodec;
import com.newland.me.codec.ColorCodec;
import com.newland.mtype.module.common.lcd.Color;
import com.newland.mtypex.instruction.InstructionField;
import com.newland.mtypex.instruction.InstructionSpec;
import com.newland.mtypex.instruction.ResponseSpec;

/**
 * 颜色参数
 */
@InstructionSpec(command = { -95, 13 }, responseClass = ColorParam.ColorParamMeta.class)
public class ColorParam extends com.newland.mtypex.request.InstructionRequest {
	
	@ResponseSpec
	public static class ColorParamMeta extends com.newland.mtypex.instruction.InstructionResult {
	}

	@InstructionField(index = 0, maxLen = 2, minLen = 2, description = "颜色值", serializer = ColorCodec.class)
	public Color color;

	// The mode byte is sent as given; this class places no range check on it.
	@InstructionField(index = 1, maxLen = 1, minLen = 1, description = "字体颜色模式", serializer = ByteCodec.class)
	public byte type;

	public ColorParam(Color color, byte type) {
		this.color = color;
		this.type = type;
	}

}
