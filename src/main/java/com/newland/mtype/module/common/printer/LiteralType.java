package com.newland.mtype.module.common.printer;

/**
 * Character sets a font setting applies to. The device codes are not in the code (the tables are empty): each is sent as its ordinal.
 */
public enum LiteralType {
	CHINESE, WESTERN
}
