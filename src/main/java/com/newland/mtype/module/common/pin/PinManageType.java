/*
 * Same constants and codes as KeyManageType, kept as a separate type.
 */
package com.newland.mtype.module.common.pin;

/**
 * Key management, codes 00-02 in this order.
 */
public enum PinManageType {
	MKSK, FIXED, SM4
}
