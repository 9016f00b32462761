/*
 * Passed to loadPublicKey to say which kind of key the data holds.
 */
package com.newland.mtype.module.common.pin;

/**
 * Public key kinds, codes 02 04 FF in this order.
 */
public enum LoadPKType {
	SIGN_KEY, ENCRYPT_KEY, CLEAR_KEY
}
