/*
 * PIN entry under a fixed key. It keeps the parent's layout and 1A 20 code and adds reply classes:
 * the engine decodes each intermediate reply into Notification and the final one into Result.
 * These expose the parent's step code and pinLength under the getter names the PIN module calls.
 */
package com.newland.driver.msg.pin.input;

import com.newland.me.command.pin.request.FixedKeyPinInputRequest;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.KeyManageType;
import com.newland.mtype.module.common.pin.KeySoundParams;
import com.newland.mtype.module.common.pin.PeripheralMonitor;
import com.newland.mtype.module.common.pin.PinConfirmType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtypex.protocol.CommandEntry;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * PIN entry under a fixed key ({@link FixedKeyPinInputRequest}, 1A 20) with the reply names the
 * secure-processor PIN module reads.
 */
@CommandEntry(code = { 0x1a, 0x20 }, intermediate = FixedPinInputRequest.Notification.class, responseClass = FixedPinInputRequest.Result.class)
public class FixedPinInputRequest extends FixedKeyPinInputRequest {

	// Unlike the keypad form, this constructor has no mode argument; all arguments go to the
	// parent unchanged.
	public FixedPinInputRequest(WorkingKey workingKey, KeyManageType keyManageType, AccountInputType accountInputType,
			String account, int maxLength, byte[] data1, PinConfirmType confirmType, String text, int timeout,
			KeySoundParams soundParams, PeripheralMonitor[] peripheralMonitors, byte[] data2) {
		super(workingKey, keyManageType, accountInputType, account, maxLength, data1, confirmType, text, timeout,
				soundParams, peripheralMonitors, data2);
	}

	@ResponseEntity
	public static class Notification extends FixedKeyPinInputNotify {

		/**
		 * Returns the parent's step code for this intermediate reply.
		 */
		public int getCode() {
			return getStepCode();
		}
	}

	@ResponseEntity
	public static class Result extends FixedKeyPinInputResult {

		/**
		 * Returns the decoded pinLength field.
		 */
		public int getLength() {
			return pinLength;
		}
	}
}
