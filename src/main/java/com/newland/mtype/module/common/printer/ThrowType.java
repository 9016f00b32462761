/*
 * Sets the unit of paperThrow's value: lines or steps.
 */
package com.newland.mtype.module.common.printer;

/**
 * Paper feed by lines ('L') or steps ('S').
 */
public enum ThrowType {
	BY_LINE, BY_STEP
}
