/*
 * Taken by PIN entry and MAC calls, and held by MSDAlgorithm for track encryption.
 */
package com.newland.mtype.module.common.pin;

/**
 * Key management, codes 00-02 in this order (KeyTypeEncoder).
 */
public enum KeyManageType {
	MKSK, FIXED, SM4
}
