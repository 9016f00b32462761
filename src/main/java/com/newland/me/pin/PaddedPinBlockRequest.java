/*
 * Builds device command 0x1a 0x16, which asks for an encrypted PIN block and sends padding bytes
 * and a maximum PIN length along with the key and account data. The constructor fills the
 * annotated fields from a working key, an account input type and raw byte arrays. The annotations
 * give each field an index, length limits and a serializer for building the request. The reply is
 * decoded into the nested response class: a status byte, an eight-byte PIN block and a ten-byte
 * KSN.
 */
package com.newland.me.pin;

import com.newland.me.swipe.SwipeMessage;
import com.newland.me.codec.ByteArrayCodec;
import com.newland.me.codec.IntegerSerializer;
import com.newland.me.codec.KeyTypeEncoder;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.KeyManageType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.codec.EnumCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.instruction.InstructionCommand;
import com.newland.mtypex.instruction.InstructionField;
import com.newland.mtypex.instruction.PadDirection;
import com.newland.mtypex.instruction.ResponseContainer;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * 获取Pin
 * 
 */
@InstructionCommand(code = {(byte) 0x1a,(byte) 0x16}, responseClass = PaddedPinBlockRequest.PaddedPinBlockResponse.class)
public class PaddedPinBlockRequest extends AbstractCommand {
	
	@InstructionField(description = "密钥索引", index = 0, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
	public int keyIndex;

	// Declared second but given index 4, so it comes after the account field in index order. It
	// holds up to 24 bytes and is empty when the key stays on the device.
	@InstructionField(description = "密钥", index = 4, maxLength = 24, serializer = ByteArrayCodec.class)
	public byte[] wkBody;
	
	@InstructionField(description = "密钥类型", index = 1, maxLength = 1, minLength = 1, serializer = KeyTypeEncoder.class)
	public KeyManageType pinManageType;

	@InstructionField(description = "主账号指示位", index = 2, maxLength = 1, minLength = 1, serializer = AccountInputTypeAdapter.class)
	public AccountInputType acctInputType;

	// Fixed at 20 bytes; shorter account data is right-aligned with the padding value 70 to fill
	// that length.
	@InstructionField(description = "主账号/主账号哈希值", index = 3, maxLength = 20,minLength=20,padding=70,alignment= PadDirection.RIGHT, serializer = ByteArrayCodec.class)
	public byte[] acctSymbol;

	@InstructionField(description = "输入密码的最大长度", index = 5, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
	public int inputMaxLen;
	
	// Declared as exactly 10 bytes with right alignment; the constructor stores the caller's array
	// as given.
	@InstructionField(description = "加密附加输入", index = 6, maxLength = 10, minLength = 10,alignment=PadDirection.RIGHT, serializer = ByteArrayCodec.class)
	public byte[] pinPadding;
	
	@InstructionField(description = "输入密码", index = 7, maxLength = 14, serializer = ByteArrayCodec.class)
	public byte[] pin;

	public PaddedPinBlockRequest(WorkingKey workingKey,KeyManageType pinManageType, AccountInputType accountInputType, String accountNo,
			byte[] accountNoBytes, int inputMaxLen, byte[] pinSpace, byte[] pin) {
		// keyIndex is set the same way in both branches; only whether the key bytes go out with
		// the command differs.
		if (workingKey.isUsingOutWK()) {
			this.keyIndex = workingKey.getIndex();
			this.wkBody = workingKey.getWk();
		} else {
			this.keyIndex = workingKey.getIndex();
			this.wkBody = new byte[] {};
		}
		this.pinManageType = pinManageType;
		this.acctInputType = accountInputType;
		// Plain account numbers are sent as the string's bytes in the platform default charset. A
		// hash is passed as hex text and converted, so "1A2B" becomes the two bytes 0x1A 0x2B. A
		// null accountNo throws NullPointerException in the getBytes branches.
		if (accountInputType == AccountInputType.USE_ACCOUNT) {
			this.acctSymbol = accountNo.getBytes();
		} else if (accountInputType == AccountInputType.USE_ACCT_HASH) {
			this.acctSymbol = ISOUtils.hex2byte(accountNo);
		} else if (accountInputType == AccountInputType.UNUSE_ACCOUNT || accountInputType == AccountInputType.THREE_DIMENSIONS
				|| accountInputType == AccountInputType.PINBLOCK) {
			this.acctSymbol = accountNo.getBytes();
		} else {
			// Reached for any other value, including a null accountInputType, since the checks
			// compare with == and call nothing on it.
			throw new DeviceRTException(-100, "not support account input type!");
		}
		this.inputMaxLen = inputMaxLen;
		this.pinPadding = pinSpace;
		this.pin = pin;
	}

	@Override
	public ResponseContainer newResponseContainer() {
		// Replies to this command are read through a SwipeMessage container.
		return new SwipeMessage();
	}

	@ResponseEntity
	public static class PaddedPinBlockResponse extends AbstractResponse {

		@InstructionField(description = "读卡响应状态", index = 0, maxLength = 1, minLength = 1, serializer = ByteArrayCodec.class)
		public byte[] readcardstatus;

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
	
	public static class AccountInputTypeAdapter extends EnumCodec {

		/**
		 * Passes EnumCodec six one-byte codes, 0x00 through 0x05, for the AccountInputType values.
		 */
		public AccountInputTypeAdapter() {
			super(AccountInputType.class, new byte[][]{{(byte) 0x00},{(byte) 0x01},{(byte) 0x02},{(byte) 0x03},{(byte) 0x04},{(byte) 0x05}});
		}
	}
}
