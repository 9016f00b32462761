/*
 * The order pairs each result with its code, so FAILED is "02", not "01".
 */
package com.newland.mtype.module.common.pin;

/**
 * DUKPT load results, "00" "02" "41"-"45" in this order.
 */
public enum LoadDukptResultCode {
	SUCCESS, FAILED, KEY_ERROR, CHECK_ERROR, INDEX_ERROR, LENGTH_ERROR, STORE_ERROR
}
