/*
 * Two uses of a key-encryption key, chosen when calling loadMainKey.
 */
package com.newland.mtype.module.common.pin;

/**
 * Use of a key-encryption key.
 */
public enum KekUsingType {
	MAIN_KEY, ENCRYPT_TMK
}
