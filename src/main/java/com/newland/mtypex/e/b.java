/*
 * Both overloads may throw any checked exception.
 */
package com.newland.mtypex.e;

/**
 * A field codec: a(Object) encodes, a(byte[],int,int) decodes.
 */
public interface b {

	byte[] a(Object obj) throws Exception;

	Object a(byte[] data, int offset, int len) throws Exception;
}
