/*
 * Callback with three outcomes: the scanned bytes, an error code with a message, or a timeout.
 */
package com.newland.mtype.module.common.externalScan;

/**
 * Receives the outcome of a scan.
 */
public interface ScanResultListener {

	void onSuccess(byte[] data);

	void onError(ScanDevErrorCode errorCode, String message);

	void onTimeOut();
}
