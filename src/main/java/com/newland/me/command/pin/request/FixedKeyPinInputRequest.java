/*
 * Sends PIN entry under code 1A 20 with exactly the field layout of PinInputRequest. The mode is
 * fixed at -1 and the notify and result classes have their own names. All building and decoding is
 * inherited.
 */
package com.newland.me.command.pin.request;

import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.KeyManageType;
import com.newland.mtype.module.common.pin.KeySoundParams;
import com.newland.mtype.module.common.pin.PeripheralMonitor;
import com.newland.mtype.module.common.pin.PinConfirmType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtypex.protocol.CommandEntry;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * PIN entry under a fixed key: the layout of {@link PinInputRequest} with no mode (-1), under its
 * own code 1A 20 and its own reply classes.
 */
@CommandEntry(code = { 0x1a, 0x20 }, intermediate = FixedKeyPinInputRequest.FixedKeyPinInputNotify.class, responseClass = FixedKeyPinInputRequest.FixedKeyPinInputResult.class)
public class FixedKeyPinInputRequest extends PinInputRequest {

	public FixedKeyPinInputRequest(WorkingKey workingKey, KeyManageType keyManageType, AccountInputType accountInputType,
			String account, int maxLength, byte[] data1, PinConfirmType confirmType, String text, int timeout,
			KeySoundParams soundParams, PeripheralMonitor[] peripheralMonitors, byte[] data2) {
		// The -1 mode becomes the byte 0xFF through the (byte) cast in the parent constructor.
		super(workingKey, keyManageType, accountInputType, account, maxLength, data1, confirmType, text, timeout,
				soundParams, peripheralMonitors, data2, -1);
	}

	// Adds no fields, so step notifications decode exactly as in PinInputNotify.
	@ResponseEntity
	public static class FixedKeyPinInputNotify extends PinInputNotify {
	}

	// Adds no fields; the return code, length, PIN block and KSN come from PinInputResult.
	@ResponseEntity
	public static class FixedKeyPinInputResult extends PinInputResult {
	}
}
