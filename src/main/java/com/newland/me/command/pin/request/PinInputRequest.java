/*
 * Builds the 1A 1F PIN-entry command and decodes the device's replies to it. The constructor takes
 * the key index and key bytes from WorkingKey and stores the rest as given. The annotation engine
 * writes the twelve fields in index order. While the user types, each intermediate reply decodes
 * into PinInputNotify; the final reply decodes into PinInputResult. FixedKeyPinInputRequest reuses
 * this layout under another code.
 */
package com.newland.me.command.pin.request;

import com.newland.me.codec.ByteArrayCodec;
import com.newland.me.codec.ByteCodec;
import com.newland.me.codec.IntegerSerializer;
import com.newland.me.codec.KeyTypeEncoder;
import com.newland.me.codec.StringCodec;
import com.newland.me.core.codec.AccountInputTypeCodec;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.KeyManageType;
import com.newland.mtype.module.common.pin.KeySoundParams;
import com.newland.mtype.module.common.pin.PeripheralMonitor;
import com.newland.mtype.module.common.pin.PinConfirmType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtypex.protocol.CommandEntry;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.request.CommandRequest;
import com.newland.mtypex.serializer.EnumSerializer;

/**
 * PIN entry on the device keypad: the device takes the PIN under the working key and answers
 * with the encrypted PIN block, after step notifications (ENTER 0x0d, BACKSPACE 0x0a, CLEAR 0x0f)
 * as intermediate replies.
 * <p>
 * Code and layout, shared by the PIN commands of this package: code 1A 1F; key index, key type,
 * account indicator, account text and the working key as the PIN block commands (1A 19) send them,
 * then the longest PIN, the first data (interval or dispersion factor), the confirm type, the
 * second text (expected lengths or prompt), the timeout in seconds, the second data (interval or
 * plain PIN data) and the mode byte (-1 when not given). The reply: return code, PIN length, PIN
 * block, KSN. Sound and peripheral settings have no content and add nothing.
 */
@CommandEntry(code = { 0x1a, 0x1f }, intermediate = PinInputRequest.PinInputNotify.class, responseClass = PinInputRequest.PinInputResult.class)
public class PinInputRequest extends CommandRequest {

	// One byte, taken from workingKey.getIndex().
	@InstructionField(name = "密钥索引", index = 0, maxLen = 1, fixLen = 1, serializer = IntegerSerializer.class)
	public int keyIndex;

	// Written by KeyTypeEncoder, one byte.
	@InstructionField(name = "密钥类型", index = 1, maxLen = 1, fixLen = 1, serializer = KeyTypeEncoder.class)
	public KeyManageType keyManageType;

	// Written by AccountInputTypeCodec, one byte.
	@InstructionField(name = "主账号指示位", index = 2, maxLen = 1, fixLen = 1, serializer = AccountInputTypeCodec.class)
	public AccountInputType accountInputType;

	// Variable-length text, up to 40 characters.
	@InstructionField(name = "主账号", index = 3, maxLen = 40, serializer = StringCodec.class)
	public String account;

	// Up to 24 bytes; empty when no outside working key is used.
	@InstructionField(name = "密钥", index = 4, maxLen = 24, serializer = ByteArrayCodec.class)
	public byte[] wkBody;

	// Longest PIN the device will accept, one byte.
	@InstructionField(name = "最大长度", index = 5, maxLen = 1, fixLen = 1, serializer = IntegerSerializer.class)
	public int maxLength;

	@InstructionField(name = "数据1", index = 6, maxLen = 64, serializer = ByteArrayCodec.class)
	public byte[] data1;

	// Written by the nested PinConfirmTypeCodec as one byte.
	@InstructionField(name = "确认方式", index = 7, maxLen = 1, fixLen = 1, serializer = PinConfirmTypeCodec.class)
	public PinConfirmType confirmType;

	@InstructionField(name = "文本", index = 8, maxLen = 64, serializer = StringCodec.class)
	public String text;

	// One byte, in seconds.
	@InstructionField(name = "超时时间", index = 9, maxLen = 1, fixLen = 1, serializer = IntegerSerializer.class)
	public int timeout;

	// Up to 256 bytes, the largest variable field of the request.
	@InstructionField(name = "数据2", index = 10, maxLen = 256, serializer = ByteArrayCodec.class)
	public byte[] data2;

	// Written raw by ByteCodec, so the cast value in the constructor goes out unchanged.
	@InstructionField(name = "模式", index = 11, maxLen = 1, fixLen = 1, serializer = ByteCodec.class)
	public byte mode;

	// soundParams and peripheralMonitors are accepted but never stored, so they do not affect the
	// frame.
	public PinInputRequest(WorkingKey workingKey, KeyManageType keyManageType, AccountInputType accountInputType,
			String account, int maxLength, byte[] data1, PinConfirmType confirmType, String text, int timeout,
			KeySoundParams soundParams, PeripheralMonitor[] peripheralMonitors, byte[] data2, int mode) {
		this.keyIndex = workingKey.getIndex();
		// With no outside key the field is empty, and the device uses the key stored at keyIndex.
		this.wkBody = workingKey.isUsingOutWK() ? workingKey.getWk() : new byte[0];
		this.keyManageType = keyManageType;
		this.accountInputType = accountInputType;
		this.account = account;
		this.maxLength = maxLength;
		this.data1 = data1;
		this.confirmType = confirmType;
		this.text = text;
		this.timeout = timeout;
		this.data2 = data2;
		// Only the low byte is kept: -1 becomes 0xFF and 256 becomes 0.
		this.mode = (byte) mode;
	}

	@ResponseEntity
	public static class PinInputNotify extends CommandResponse {

		/**
		 * One byte naming the keypad step.
		 */
		@InstructionField(name = "步骤", index = 0, maxLen = 1, fixLen = 1, serializer = IntegerSerializer.class)
		public int stepCode;

		public int getStepCode() {
			return stepCode;
		}
	}

	// Decoded from the final reply frame.
	@ResponseEntity
	public static class PinInputResult extends CommandResponse {

		/**
		 * One byte, read before the other fields.
		 */
		@InstructionField(name = "返回码", index = 0, maxLen = 1, fixLen = 1, serializer = IntegerSerializer.class)
		public int returnCode;

		/** The number of PIN digits entered; the module hands it on as the input length. */
		@InstructionField(name = "输入长度", index = 1, maxLen = 1, fixLen = 1, serializer = IntegerSerializer.class)
		public int pinLength;

		/**
		 * Up to 16 bytes.
		 */
		@InstructionField(name = "PIN块", index = 2, maxLen = 16, serializer = ByteArrayCodec.class)
		public byte[] pinBlock;

		/**
		 * Up to 10 bytes.
		 */
		@InstructionField(name = "KSN", index = 3, maxLen = 10, serializer = ByteArrayCodec.class)
		public byte[] ksn;

		public int getReturnCode() {
			return returnCode;
		}

		public int getCardNumber() {
			return pinLength;
		}

		public byte[] getPinBlock() {
			return pinBlock;
		}

		public byte[] getKsn() {
			return ksn;
		}
	}

	/** One byte, the ordinal of the confirm type. */
	public static class PinConfirmTypeCodec extends EnumSerializer {
		public PinConfirmTypeCodec() {
			super(PinConfirmType.class, new byte[0][]);
		}
	}
}
