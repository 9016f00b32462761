/*
 * The two private key kinds, with no clear option unlike LoadPKType.
 */
package com.newland.mtype.module.common.pin;

/**
 * Private key kinds, codes 02 and 04.
 */
public enum LoadPriKType {
	SIGN_KEY, ENCRYPT_KEY
}
