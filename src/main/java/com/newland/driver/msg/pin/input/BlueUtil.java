/*
 * PIN entry that reuses the parent's request layout but sends it under 1A 26. The engine decodes
 * each intermediate reply into Notification, whose getCode exposes the parent's step code. It
 * decodes the final reply into Result, whose getLength exposes the parent's pinLength field.
 */
package com.newland.driver.msg.pin.input;

import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.KeyManageType;
import com.newland.mtype.module.common.pin.KeySoundParams;
import com.newland.mtype.module.common.pin.PeripheralMonitor;
import com.newland.mtype.module.common.pin.PinConfirmType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtypex.protocol.CommandEntry;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * PIN entry under an SM4 key: the layout of
 * {@link com.newland.me.command.pin.request.PinInputRequest} under its own code 1A 26 and its own
 * reply classes.
 */
@CommandEntry(code = { 0x1a, 0x26 }, intermediate = BlueUtil.Notification.class, responseClass = BlueUtil.Result.class)
public class BlueUtil extends com.newland.me.command.pin.request.PinInputRequest {

	// Passes every argument to the parent unchanged, including mode, which selects the parent's
	// layout.
	public BlueUtil(WorkingKey workingKey, KeyManageType keyManageType, AccountInputType accountInputType,
			String account, int maxLength, byte[] data1, PinConfirmType confirmType, String text, int timeout,
			KeySoundParams soundParams, PeripheralMonitor[] peripheralMonitors, byte[] data2, int mode) {
		super(workingKey, keyManageType, accountInputType, account, maxLength, data1, confirmType, text, timeout,
				soundParams, peripheralMonitors, data2, mode);
	}

	@ResponseEntity
	public static class Notification extends PinInputNotify {

		/**
		 * Same value as getStepCode, under the name the PIN module reads.
		 */
		public int getCode() {
			return getStepCode();
		}
	}

	@ResponseEntity
	public static class Result extends PinInputResult {

		/**
		 * Returns the decoded pinLength field as is.
		 */
		public int getLength() {
			return pinLength;
		}
	}
}
