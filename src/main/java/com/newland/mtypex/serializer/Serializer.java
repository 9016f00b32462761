/*
 * One codec per field. serialize gives a value's bytes, and deserialize reads len bytes of data
 * starting at offset.
 */
package com.newland.mtypex.serializer;

/**
 * Turns one field value into its bytes and back.
 */
public interface Serializer {

	byte[] serialize(Object obj) throws Exception;

	Object deserialize(byte[] data, int offset, int len) throws Exception;
}
