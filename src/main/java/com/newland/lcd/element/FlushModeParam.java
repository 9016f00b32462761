/*
 * Builds the instruction that picks the screen's refresh mode, encoding a FlushType as a single
 * byte through a nested codec; the response type carries no fields.
 */
package com.newland.lcd.element;

import com.newland.mtype.module.common.lcd.FlushType;
import com.newland.mtypex.codec.EnumCodec;
import com.newland.mtypex.instruction.InstructionField;
import com.newland.mtypex.instruction.InstructionSpec;
import com.newland.mtypex.instruction.ResponseSpec;

/**
 * 设置是否即显
 */
@InstructionSpec(command = { -95, 3 }, responseClass = FlushModeParam.FlushModeParamMeta.class)
public class FlushModeParam extends com.newland.mtypex.request.InstructionRequest {

	@ResponseSpec
	public static class FlushModeParamMeta extends com.newland.mtypex.instruction.InstructionResult {
	}

	/**
	 * 刷新模式
	 */
	@InstructionField(index = 0, maxLen = 1, minLen = 1, description = "刷新模式", serializer = FlushModeCodec.class)
	public FlushType flushType;

	public FlushModeParam(FlushType flushType) {
		this.flushType = flushType;
	}

	// Passes EnumCodec the FlushType class together with a table of two one-byte codes, 0 and 1.
	public static class FlushModeCodec extends EnumCodec {

		public FlushModeCodec() {
			super(FlushType.class, new byte[][] { { 0 }, { 1 } });
		}

	}
}
