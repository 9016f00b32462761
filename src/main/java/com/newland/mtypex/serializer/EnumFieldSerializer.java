/*
 * Hands an enum class and its code table straight to EnumSerializer, which does all of the
 * encoding and decoding.
 */
package com.newland.mtypex.serializer;

/**
 * Enum field codec under the name this dialect uses: row i of the table is the code of constant i.
 */
public class EnumFieldSerializer extends com.newland.mtypex.serializer.EnumSerializer {

	@SuppressWarnings("rawtypes")
	public EnumFieldSerializer(Class enumClass, byte[][] codes) {
		super(enumClass, codes);
	}
}
