/*
 * Builds the instruction that sets the screen's display mode, sending one byte produced by
 * DispTypeSerializer from the given DispType; the matching response type adds no fields.
 */
package com.newland.lcd.element;

import com.newland.device.codec.DispTypeSerializer;
import com.newland.mtype.module.common.lcd.DispType;
import com.newland.mtypex.instruction.InstructionField;
import com.newland.mtypex.instruction.InstructionSpec;
import com.newland.mtypex.instruction.ResponseSpec;

/**
 * 界面的显示模式
 */
@InstructionSpec(command = { -95, 2 }, responseClass = DispModeParam.DispModeParamMeta.class)
public class DispModeParam extends com.newland.mtypex.request.InstructionRequest {

	/**
	 * 界面的显示模式
	 */
	@InstructionField(index = 0, maxLen = 1, minLen = 1, description = "显示模式", serializer = DispTypeSerializer.class)
	public DispType dispType;

	// The mode is stored as given, with no check here, and becomes field 0 of the request.
	public DispModeParam(DispType dispType) {
		this.dispType = dispType;
	}

	@ResponseSpec
	public static class DispModeParamMeta extends com.newland.mtypex.instruction.InstructionResult {
	}
}
