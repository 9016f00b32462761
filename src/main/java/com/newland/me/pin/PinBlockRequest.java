/*
 * Builds device command 0x1a 0x19, which requests an encrypted PIN block from a working key,
 * account data and PIN bytes, without the padding and maximum-length fields that command 0x1a 0x16
 * carries. The constructor sets the annotated fields, and each annotation's index and length
 * limits describe the request layout. The reply is decoded into the nested response, which holds a
 * status byte, an eight-byte PIN block and a ten-byte KSN.
 */
package com.newland.me.pin;

import com.newland.me.swipe.SwipeMessage;
import com.newland.me.core.codec.AccountInputTypeCodec;
import com.newland.me.codec.ByteArrayCodec;
import com.newland.me.codec.IntegerSerializer;
import com.newland.me.codec.KeyTypeEncoder;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.KeyManageType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.instruction.InstructionCommand;
import com.newland.mtypex.instruction.InstructionField;
import com.newland.mtypex.instruction.ResponseContainer;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * 获取Pin
 * 
 */
@InstructionCommand(code = { (byte) 0x1a, (byte) 0x19 }, responseClass = PinBlockRequest.PinBlockResponse.class)
public class PinBlockRequest extends AbstractCommand {
	
	@InstructionField(description = "密钥索引", index = 0, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
	public int keyIndex;

	// Index 4 places the key bytes after the account field; the array is empty when the key is
	// held on the device.
	@InstructionField(description = "密钥", index = 4, maxLength = 24, serializer = ByteArrayCodec.class)
	public byte[] wkBody;

	@InstructionField(description = "密钥类型", index = 1, maxLength = 1, minLength = 1, serializer = KeyTypeEncoder.class)
	public KeyManageType pinManageType;

	@InstructionField(description = "主账号指示位", index = 2, maxLength = 1, minLength = 1, serializer = AccountInputTypeCodec.class)
	public AccountInputType acctInputType;

	// Up to 20 bytes, with no minimum or padding declared here, so the field length follows the
	// account data.
	@InstructionField(description = "主账号/主账号哈希值", index = 3, maxLength = 20, serializer = ByteArrayCodec.class)
	public byte[] acctSymbol;

	// Index 5 is the highest, so the PIN is the last request field.
	@InstructionField(description = "输入密码", index = 5, maxLength = 14, serializer = ByteArrayCodec.class)
	public byte[] pin;

	public PinBlockRequest(WorkingKey workingKey,KeyManageType pinManageType, AccountInputType accountInputType, String accountNo,
			byte[] pin) {
		// Both branches take the same key index; only whether the raw key bytes are sent changes.
		if (workingKey.isUsingOutWK()) {
			this.keyIndex = workingKey.getIndex();
			this.wkBody = workingKey.getWk();
		} else {
			this.keyIndex = workingKey.getIndex();
			this.wkBody = new byte[]{};
		}
		this.pinManageType = pinManageType;
		this.acctInputType = accountInputType;
		// Account numbers become the string's bytes in the default charset; a hash arrives as hex
		// text, so "1A2B" yields bytes 0x1A 0x2B. A null accountNo throws NullPointerException in
		// the getBytes branches.
		if (accountInputType == AccountInputType.USE_ACCOUNT) {
			this.acctSymbol = accountNo.getBytes();
		} else if (accountInputType == AccountInputType.USE_ACCT_HASH) {
			this.acctSymbol = ISOUtils.hex2byte(accountNo);
		} else if (accountInputType == AccountInputType.UNUSE_ACCOUNT || accountInputType == AccountInputType.THREE_DIMENSIONS
				|| accountInputType == AccountInputType.PINBLOCK) {
			this.acctSymbol = accountNo.getBytes();
		} else {
			// A null or unlisted type ends here with code -100, since the checks use == only.
			throw new DeviceRTException(-100, "not support account input type!");
		}
		this.pin = pin;
	}


	@Override
	public ResponseContainer newResponseContainer() {
		// Replies are read through a SwipeMessage container.
		return new SwipeMessage();
	}

	@ResponseEntity
	public static class PinBlockResponse extends AbstractResponse {

		@InstructionField(description = "读卡响应状态", index = 0, maxLength = 1, minLength = 1, serializer = ByteArrayCodec.class)
		public byte[] readcardstatus;

		/**
		 * Declared as exactly eight bytes, the size of the returned encrypted block.
		 */
		@InstructionField(description = "加密后的pinblock", index = 1, maxLength = 8, minLength = 8, serializer = ByteArrayCodec.class)
		public byte[] pinblock;

		@InstructionField(description = "KSN", index = 2, maxLength = 10, minLength = 10, serializer = ByteArrayCodec.class)
		public byte[] ksn;

		public byte[] getReadcardstatus() {
			return readcardstatus;
		}

		public byte[] getPinblock() {
			return pinblock;
		}

		public byte[] getKsn() {
			return ksn;
		}
	}
}
