/*
 * A failed EMV transaction step, carrying a numeric code and a message through DeviceRTException.
 */
package com.newland.mtype.module.common.emv;

import com.newland.mtype.DeviceRTException;

/**
 * A failed step of an EMV transaction.
 */
public class ProcessEmvStepException extends DeviceRTException {

	public ProcessEmvStepException(int code, String message) {
		super(code, message);
	}
}
