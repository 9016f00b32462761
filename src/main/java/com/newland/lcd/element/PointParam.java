/*
 * Builds the instruction that sets a screen position, copying a Point's X and Y into two two-byte
 * fields sent in that order; the response type adds no fields.
 */
package com.newland.lcd.element;

import com.newland.device.codec.ShortField;
import com.newland.mtype.module.common.lcd.Point;
import com.newland.mtypex.instruction.InstructionField;
import com.newland.mtypex.instruction.InstructionSpec;
import com.newland.mtypex.instruction.ResponseSpec;

@InstructionSpec(command = { -95, 4 }, responseClass = PointParam.PointParamMeta.class)
public class PointParam extends com.newland.mtypex.request.InstructionRequest {

	@ResponseSpec
	public static class PointParamMeta extends com.newland.mtypex.instruction.InstructionResult {
	}

	/**
	 * X坐标
	 */
	@InstructionField(index = 0, maxLen = 2, minLen = 2, description = "X坐标", serializer = ShortField.class)
	public int x;

	/**
	 * Y坐标
	 */
	@InstructionField(index = 1, maxLen = 2, minLen = 2, description = "Y坐标", serializer = ShortField.class)
	public int y;

	// Coordinates are copied as ints here, so later changes to the Point are not sent; ShortField
	// encodes each one.
	public PointParam(Point point) {
		this.x = point.getX();
		this.y = point.getY();
	}
}
