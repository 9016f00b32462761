package com.newland.mtypex.codec;

/**
 * Enum field codec under the name this dialect uses: row i of the table is the code of constant i.
 */
public class EnumSerializer extends com.newland.mtypex.serializer.EnumSerializer {

	@SuppressWarnings("rawtypes")
	public EnumSerializer(Class enumClass, byte[][] codes) {
		super(enumClass, codes);
	}
}
