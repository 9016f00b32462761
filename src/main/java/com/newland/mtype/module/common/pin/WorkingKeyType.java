/*
 * The order fixes the codes, so DATAENCRYPT is 03 and PININPUT_SM4 is 11.
 */
package com.newland.mtype.module.common.pin;

/**
 * Working keys, codes 01-03 and 11-13 in this order.
 */
public enum WorkingKeyType {
	PININPUT, MAC, DATAENCRYPT, PININPUT_SM4, MAC_SM4, DATAENCRYPT_SM4
}
