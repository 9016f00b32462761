/*
 * Builds the instruction that turns the LCD backlight on or off; its one field is a one-byte flag,
 * and the response type declares no fields.
 */
package com.newland.lcd.element;

import com.newland.me.codec.BooleanCodec;
import com.newland.mtypex.instruction.InstructionField;
import com.newland.mtypex.instruction.InstructionSpec;
import com.newland.mtypex.instruction.ResponseSpec;

@InstructionSpec(command = { -95, 11 }, responseClass = Backlight.BacklightMeta.class)
public class Backlight extends com.newland.mtypex.request.InstructionRequest {
	
	@ResponseSpec
	public static class BacklightMeta extends com.newland.mtypex.instruction.InstructionResult {}
	
	/**
	 * 背光设置是否开
	 */
	@InstructionField(index = 0, maxLen = 1, minLen = 1, description = "灯开关状态", serializer = BooleanCodec.class)
	public boolean isEnable;

	// The flag becomes field 0, encoded by BooleanCodec.
	public Backlight(boolean isEnable) {
		this.isEnable = isEnable;
	}
}
