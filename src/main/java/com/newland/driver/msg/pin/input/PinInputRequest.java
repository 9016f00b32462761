/*
 * Keypad PIN entry under 1A 1F with two ways to build it. The first constructor passes everything
 * to the parent. The second builds the offline request in mode 2 from a key index, expected
 * lengths, account data and random data. The engine decodes intermediate replies into Notification
 * and the final reply into Result.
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
 * PIN entry on the device keypad ({@link com.newland.me.command.pin.request.PinInputRequest}, 1A 1F)
 * with the reply names the secure-processor PIN module reads. The offline form (mode 2) sends the
 * expected PIN lengths as the first data and the account data followed by the random data as the
 * second.
 */
@CommandEntry(code = { 0x1a, 0x1f }, intermediate = PinInputRequest.Notification.class, responseClass = PinInputRequest.Result.class)
public class PinInputRequest extends com.newland.me.command.pin.request.PinInputRequest {

	// Full form: every argument goes to the parent unchanged.
	public PinInputRequest(WorkingKey workingKey, KeyManageType keyManageType, AccountInputType accountInputType,
			String account, int maxLength, byte[] data1, PinConfirmType confirmType, String text, int timeout,
			KeySoundParams soundParams, PeripheralMonitor[] peripheralMonitors, byte[] data2, int mode) {
		super(workingKey, keyManageType, accountInputType, account, maxLength, data1, confirmType, text, timeout,
				soundParams, peripheralMonitors, data2, mode);
	}

	// Offline form: MKSK key management, no account, no text, no sound parameters and no
	// peripheral monitors.
	public PinInputRequest(int keyIndex, PinConfirmType confirmType, int timeout, byte[] expectedPinLength,
			byte[] accountInfo, byte[] randomData) {
		// data2 is the account data followed by the random data, e.g. {0x11} and {0xA1, 0xA2} give
		// {0x11, 0xA1, 0xA2}.
		super(new WorkingKey(keyIndex), KeyManageType.MKSK, AccountInputType.UNUSE_ACCOUNT, null, 0, expectedPinLength,
				confirmType, null, timeout, null, null, concat(accountInfo, randomData), 2);
	}

	// Joins two arrays and treats null as empty, so the result is never null: null and null give a
	// zero-length array, and {1, 2} and null give {1, 2}.
	static byte[] concat(byte[] a, byte[] b) {
		byte[] x = a == null ? new byte[0] : a;
		byte[] y = b == null ? new byte[0] : b;
		byte[] r = new byte[x.length + y.length];
		System.arraycopy(x, 0, r, 0, x.length);
		System.arraycopy(y, 0, r, x.length, y.length);
		return r;
	}

	@ResponseEntity
	public static class Notification extends PinInputNotify {

		/**
		 * Step code of this intermediate reply, from the parent.
		 */
		public int getCode() {
			return getStepCode();
		}
	}

	@ResponseEntity
	public static class Result extends PinInputResult {

		/**
		 * Returns the decoded pinLength field.
		 */
		public int getLength() {
			return pinLength;
		}
	}
}
