/*
 * Base for EMV data sets. Tags are found by reflection from EmvTagDefined annotations over the
 * whole class chain. A side map holds values for tags that no field declares.
 */
package com.newland.mtype.module.common.emv;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * An EMV data set: each field marked {@link EmvTagDefined} is one TLV tag
 * (see {@link com.newland.mtypex.module.common.emv.EmvPackager}). Tags read from the device that
 * no field declares are kept as they came.
 */
public abstract class AbstractEmvPackage {

	/**
	 * Keyed by tag number; a second put for the same tag replaces the first value.
	 */
	private final Map<Integer, byte[]> externals = new HashMap<Integer, byte[]>();

	public static Set<Integer> getRelativeTags(Class<?> type) {
		Set<Integer> tags = new LinkedHashSet<Integer>();
		// Walks up the superclass chain so that inherited annotated fields count, and stops at
		// Object.
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				EmvTagDefined d = f.getAnnotation(EmvTagDefined.class);
				if (d != null) {
					// The set drops duplicate tags and keeps the order they were found in; within
					// one class that order follows getDeclaredFields, which the JVM does not
					// promise.
					tags.add(d.tag());
				}
			}
		}
		return tags;
	}

	public Set<Integer> getRelativeTags() {
		return getRelativeTags(getClass());
	}

	/**
	 * Returns null for a tag that was never stored.
	 */
	public byte[] getExternal(int tag) {
		return externals.get(tag);
	}

	/**
	 * Stores the array itself, with no copy; a null value is allowed by HashMap.
	 */
	public void setExternal(int tag, byte[] value) {
		externals.put(tag, value);
	}
}
