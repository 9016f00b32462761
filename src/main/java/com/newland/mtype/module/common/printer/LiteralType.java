/*
 * Passed to setFontType to pick Chinese or Western characters.
 */
package com.newland.mtype.module.common.printer;

/**
 * Character sets a font setting applies to. Each is sent as its ordinal (their EnumSerializer tables are empty).
 */
public enum LiteralType {
	CHINESE, WESTERN
}
