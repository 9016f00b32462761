/*
 * Builds the 1A 13 PIN entry command from a working key and the entry options, and the ten
 * annotated fields are written in index order. While the user types, the device answers with
 * Notification replies, and it ends the exchange with one Result that carries the return code, the
 * PIN length and the encrypted PIN. The constructor only copies values and does no range checks of
 * its own, so a caller must keep each value within its field's width.
 */
package com.newland.me.security;

import com.newland.me.codec.BooleanCodec;
import com.newland.me.codec.ByteArrayCodec;
import com.newland.me.codec.IntegerSerializer;
import com.newland.me.codec.KeyTypeEncoder;
import com.newland.me.codec.StringCodec;
import com.newland.me.core.codec.AccountInputTypeCodec;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.KeyManageType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtypex.protocol.CommandEntry;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.request.CommandRequest;

/**
 * PIN entry on the external PIN pad behind the secure processor; step notifications (ENTER 0x0D,
 * BACKSPACE 0x0A) come as intermediate replies. Code 1A 13; data: key index, key type, account
 * indicator, account, external working key, PIN key index, MAC key, whether the pad's own keys are
 * used, timeout in seconds, DES mode; the reply is the return code, the PIN length and the
 * encrypted PIN.
 */
@CommandEntry(code = { 0x1a, 0x13 }, intermediate = PinInputRequest.Notification.class, responseClass = PinInputRequest.Result.class)
public class PinInputRequest extends CommandRequest {

	// Taken from WorkingKey.getIndex() and sent in one byte.
	@InstructionField(name = "密钥索引", index = 0, maxLen = 1, fixLen = 1, serializer = IntegerSerializer.class)
	public int keyIndex;

	@InstructionField(name = "密钥类型", index = 1, maxLen = 1, fixLen = 1, serializer = KeyTypeEncoder.class)
	public KeyManageType keyManageType;

	@InstructionField(name = "主账号指示位", index = 2, maxLen = 1, fixLen = 1, serializer = AccountInputTypeCodec.class)
	public AccountInputType accountInputType;

	@InstructionField(name = "主账号", index = 3, maxLen = 40, serializer = StringCodec.class)
	public String account;

	// Empty unless the working key is an external one (isUsingOutWK). It holds at most 24 bytes.
	@InstructionField(name = "密钥", index = 4, maxLen = 24, serializer = ByteArrayCodec.class)
	public byte[] wkBody;

	@InstructionField(name = "PIN密钥索引", index = 5, maxLen = 1, fixLen = 1, serializer = IntegerSerializer.class)
	public int pinKeyIndex;

	@InstructionField(name = "MAC密钥", index = 6, maxLen = 24, serializer = ByteArrayCodec.class)
	public byte[] macKey;

	@InstructionField(name = "外置键盘", index = 7, maxLen = 1, fixLen = 1, serializer = BooleanCodec.class)
	public boolean externalPin;

	// Seconds in one byte, so values above 255 do not fit. Unlike CardReadRequest, nothing here
	// rejects them.
	@InstructionField(name = "超时时间", index = 8, maxLen = 1, fixLen = 1, serializer = IntegerSerializer.class)
	public int timeout;

	@InstructionField(name = "DES模式", index = 9, maxLen = 1, fixLen = 1, serializer = IntegerSerializer.class)
	public int desMode;

	// The parameter order differs from the field order. The working key supplies both keyIndex and
	// wkBody, and every other argument maps one to one onto its own field.
	public PinInputRequest(WorkingKey workingKey, KeyManageType keyManageType, AccountInputType accountInputType,
			String account, int pinKeyIndex, byte[] macKey, boolean externalPin, int timeout, int desMode) {
		this.keyIndex = workingKey.getIndex();
		// Follows the same rule as MacRequest: an external key sends its body, and any other key
		// sends an empty array, so the field always has a value.
		this.wkBody = workingKey.isUsingOutWK() ? workingKey.getWk() : new byte[0];
		this.keyManageType = keyManageType;
		this.accountInputType = accountInputType;
		this.account = account;
		this.pinKeyIndex = pinKeyIndex;
		this.macKey = macKey;
		this.externalPin = externalPin;
		this.timeout = timeout;
		this.desMode = desMode;
	}

	// Arrives before the Result, once per step notification the device sends. notifyType is its
	// only content.
	@ResponseEntity
	public static class Notification extends CommandResponse {

		@InstructionField(name = "通知类型", index = 0, maxLen = 1, fixLen = 1, serializer = IntegerSerializer.class)
		public int notifyType;

		public int getNotifyType() {
			return notifyType;
		}
	}

	@ResponseEntity
	public static class Result extends CommandResponse {

		@InstructionField(name = "返回码", index = 0, maxLen = 1, fixLen = 1, serializer = IntegerSerializer.class)
		public int returnCode;

		/**
		 * The PIN length as the device reports it, kept apart from the byte length of
		 * encryptedPin.
		 */
		@InstructionField(name = "输入长度", index = 1, maxLen = 1, fixLen = 1, serializer = IntegerSerializer.class)
		public int inputLength;

		/**
		 * Up to 16 bytes of cipher text.
		 */
		@InstructionField(name = "PIN密文", index = 2, maxLen = 16, serializer = ByteArrayCodec.class)
		public byte[] encryptedPin;

		public int getReturnCode() {
			return returnCode;
		}

		public int getInputLength() {
			return inputLength;
		}

		public byte[] getEncryptedPin() {
			return encryptedPin;
		}
	}
}
