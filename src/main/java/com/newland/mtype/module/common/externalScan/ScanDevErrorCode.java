/*
 * Two error grades that ScanResultListener.onError receives along with a message.
 */
package com.newland.mtype.module.common.externalScan;

/**
 * Scanner errors.
 */
public enum ScanDevErrorCode {
	GENERAL_ERROR, FATAL_ERROR
}
