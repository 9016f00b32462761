/*
 * Adds only a constructor that forwards the enum class and code table to EnumSerializer.
 */
package com.newland.mtypex.mapping;

/**
 * Enum field codec under the name this dialect uses: row i of the table is the code of constant i.
 */
public class EnumMapping extends com.newland.mtypex.serializer.EnumSerializer {

	@SuppressWarnings("rawtypes")
	public EnumMapping(Class enumClass, byte[][] codes) {
		super(enumClass, codes);
	}
}
