/*
 * Immutable record of one EMV tag the SDK knows: the tag number, the field name and the field's
 * Java type, all fixed in the constructor.
 */
package com.newland.mtype.module.common.emv;

/**
 * An EMV tag the SDK knows: its number and the data set field that holds it.
 */
public class EmvTagRef {

	private final int tag;

	private final String name;

	private final Class<?> type;

	public EmvTagRef(int tag, String name, Class<?> type) {
		this.tag = tag;
		this.name = name;
		this.type = type;
	}

	public int getTag() {
		return tag;
	}

	public String getName() {
		return name;
	}

	public Class<?> getType() {
		return type;
	}
}
