/*
 * The enum class and code table pass unchanged to EnumSerializer; every behavior comes from that
 * superclass.
 */
package com.newland.mtypex.adapter;

/**
 * Enum field codec under the name this dialect uses: row i of the table is the code of constant i.
 */
public class EnumAdapter extends com.newland.mtypex.serializer.EnumSerializer {

	@SuppressWarnings("rawtypes")
	public EnumAdapter(Class enumClass, byte[][] codes) {
		super(enumClass, codes);
	}
}
