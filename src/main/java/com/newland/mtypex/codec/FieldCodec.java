/*
 * Declares the two directions of a field codec; either one may throw any checked exception.
 */
package com.newland.mtypex.codec;

/**
 * A field codec written with encode/decode names.
 */
public interface FieldCodec {

	byte[] encode(Object obj) throws Exception;

	Object decode(byte[] data, int offset, int len) throws Exception;
}
