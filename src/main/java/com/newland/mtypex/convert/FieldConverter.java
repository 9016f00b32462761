/*
 * Declares a field codec's two directions; each may throw any checked exception.
 */
package com.newland.mtypex.convert;

/**
 * A field codec written with encode/decode names.
 */
public interface FieldConverter {

	byte[] encode(Object obj) throws Exception;

	Object decode(byte[] buf, int offset, int limit) throws Exception;
}
