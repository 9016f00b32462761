/*
 * Only a constructor, passing the enum class and code table straight on to EnumSerializer.
 */
package com.newland.mtypex.convert;

/**
 * Enum field codec under the name this dialect uses: row i of the table is the code of constant i.
 */
public class EnumConverter extends com.newland.mtypex.serializer.EnumSerializer {

	@SuppressWarnings("rawtypes")
	public EnumConverter(Class enumClass, byte[][] codes) {
		super(enumClass, codes);
	}
}
