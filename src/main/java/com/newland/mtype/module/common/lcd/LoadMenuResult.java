/*
 * The constant order pairs each result with its code, so reordering the constants breaks that
 * mapping.
 */
package com.newland.mtype.module.common.lcd;

/**
 * Menu load results, codes 00 FF FE FD in this order.
 */
public enum LoadMenuResult {
	SUCCESS, FAILED, FORMAT_ERROR, STORAGE_ERROR
}
