/*
 * Builds the device command that asks the terminal for an encrypted PIN block, using an extended
 * field layout, and declares the reply it expects back. The constructor turns a WorkingKey, the
 * account indicator and the caller's account string into the annotated fields. Each Field
 * annotation gives that field's index and length limits for the framework's codec, so the wire
 * position follows the index rather than the declaration order. The nested response carries a
 * one-byte read status, an 8-byte PIN block and a 10-byte KSN.
 */
package com.newland.pin.key;

import com.newland.trade.message.TradeRequest;
import com.newland.device.codec.IntegerSerializer;
import com.newland.device.codec.KeyManageTypeFieldHandler;
import com.newland.device.codec.ByteArraySerializer;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.KeyManageType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtypex.protocol.Response;

/**
 * Links the two-byte command code to PinBlockExtResponse, the class the reply is decoded into.
 */
@com.newland.mtypex.protocol.CommandDefinition(code = {(byte) 0x1A, (byte) 0x16}, response = PinBlockExtRequest.PinBlockExtResponse.class)
public class PinBlockExtRequest extends com.newland.mtypex.command.AbstractCommand {

	/**
	 * 密钥索引
	 */
	@com.newland.mtypex.command.Field(name = "密钥索引", index = 0, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
	public int keyIndex;

	/**
	 * 密钥
	 */
	@com.newland.mtypex.command.Field(name = "密钥", index = 4, maxLength = 24, serializer = ByteArraySerializer.class)
	public byte[] wkBody;

	/**
	 * 密钥类型
	 */
	@com.newland.mtypex.command.Field(name = "密钥类型", index = 1, maxLength = 1, minLength = 1, serializer = KeyManageTypeFieldHandler.class)
	public KeyManageType pinManageType;

	/**
	 * 主账号指示位
	 */
	@com.newland.mtypex.command.Field(name = "主账号指示位", index = 2, maxLength = 1, minLength = 1, serializer = AccountInputTypeMapping.class)
	public AccountInputType acctInputType;

	/**
	 * 主账号或主账号哈希值
	 */
	@com.newland.mtypex.command.Field(name = "主账号/主账号哈希值", index = 3, maxLength = 20, minLength = 20, padding = 70, alignment = com.newland.mtypex.protocol.Alignment.RIGHT, serializer = ByteArraySerializer.class)
	public byte[] acctSymbol;


	/**
	 * 输入密码的最大长度
	 */
	@com.newland.mtypex.command.Field(name = "输入密码的最大长度", index = 5, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
	public int inputMaxLen;

	/**
	 * 加密附加输入
	 */
	@com.newland.mtypex.command.Field(name = "加密附加输入", index = 6, maxLength = 10, minLength = 10, alignment = com.newland.mtypex.protocol.Alignment.RIGHT, serializer = ByteArraySerializer.class)
	public byte[] pinPadding;

	/**
	 * 输入密码
	 */
	@com.newland.mtypex.command.Field(name = "输入密码", index = 7, maxLength = 14, serializer = ByteArraySerializer.class)
	public byte[] pin;


	// acctSource is dereferenced in every accepted branch, so null fails there; a null wk also
	// fails at the first check.
	public PinBlockExtRequest(WorkingKey wk, KeyManageType pinManageType,
	                          AccountInputType acctInputType, String acctSource, byte[] acctSymbol, int inputMaxLen, byte[] pinPadding,
	                          byte[] pin) {

		super();
		// keyIndex is copied either way. Only an outside working key contributes its bytes;
		// otherwise the key field is an empty array, which the field allows since it sets no
		// minimum length.
		if(wk.isUsingOutWK()){
			this.keyIndex = wk.getIndex();
			this.wkBody = wk.getWk();
		}else{
			this.keyIndex = wk.getIndex();
			this.wkBody = new byte[0];
		}

		this.pinManageType = pinManageType;
		this.acctInputType = acctInputType;

		// USE_ACCOUNT, UNUSE_ACCOUNT, THREE_DIMENSIONS and PINBLOCK all send the string's bytes in
		// the platform default charset. Only USE_ACCT_HASH treats acctSource as hex.
		if(acctInputType == AccountInputType.USE_ACCOUNT){
			this.acctSymbol = acctSource.getBytes();
		}else if(acctInputType == AccountInputType.USE_ACCT_HASH){
			// The hex text is decoded two characters per byte, so "0A1B" becomes the bytes 0x0A,
			// 0x1B.
			this.acctSymbol = com.newland.mtype.util.ISOUtils.hex2byte(acctSource);
		}else if(acctInputType == AccountInputType.UNUSE_ACCOUNT || acctInputType == AccountInputType.THREE_DIMENSIONS || acctInputType == AccountInputType.PINBLOCK){
			this.acctSymbol = acctSource.getBytes();
		}else{
			// Any other indicator value, including null, stops construction with code -100, so no
			// command is built.
			throw new DeviceRTException(-100, "not support account input type!");
		}

		this.inputMaxLen = inputMaxLen;
		this.pinPadding = pinPadding;
		this.pin = pin;
	}


	@Override
	public com.newland.mtypex.protocol.Message createMessage() {
		return new TradeRequest();
	}

	// Gives the account indicator field six one-byte codes, 0x00 through 0x05, in the order passed
	// to EnumMappingSerializer. This class uses it, while PinBlockRequest uses
	// AccountInputTypeFieldHandler for the same field.
	public static class AccountInputTypeMapping extends com.newland.mtypex.serializer.EnumMappingSerializer {

		public AccountInputTypeMapping() {
			super(AccountInputType.class, new byte[][] { { 0x00 }, { 0x01 },
					{ 0x02 }, { 0x03 }, { 0x04 }, { 0x05 } });
		}

	}
	// Reply fields are read in index order: the status byte, then the 8-byte block, then the
	// 10-byte KSN. Each getter returns its array as stored, with no copy.
	@Response
	public static class PinBlockExtResponse extends com.newland.mtypex.protocol.AbstractResponse {
		/**
		 * 读卡响应状态
		 */
		@com.newland.mtypex.command.Field(name = "读卡响应状态", index = 0, maxLength = 1, minLength = 1, serializer = ByteArraySerializer.class)
		public byte[] readcardstatus;
		/**
		 * 加密后的pinblock（8个字节）
		 */
		@com.newland.mtypex.command.Field(name = "加密后的pinblock", index = 1, maxLength = 8, minLength = 8, serializer = ByteArraySerializer.class)
		public byte[] pinblock;
		/**
		 * KSN
		 */
		@com.newland.mtypex.command.Field(name = "KSN", index = 2, maxLength = 10, minLength = 10, serializer = ByteArraySerializer.class)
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
