/*
 * Results of addRecord and updateRecord, with FULL last.
 */
package com.newland.mtype.module.common.storage;

/**
 * Record storage results, codes 00-02 in this order.
 */
public enum StorageResult {
	SUCCESS, FAILED, FULL
}
