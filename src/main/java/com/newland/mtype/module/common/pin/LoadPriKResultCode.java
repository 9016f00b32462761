/*
 * Same results as for public keys, plus FORMAT_ERROR, which takes "46".
 */
package com.newland.mtype.module.common.pin;

/**
 * Private key load results, "00" "02" "41"-"46" in this order.
 */
public enum LoadPriKResultCode {
	SUCCESS, FAILED, KEY_ERROR, CHECK_ERROR, INDEX_ERROR, LENGTH_ERROR, STORE_ERROR, FORMAT_ERROR
}
