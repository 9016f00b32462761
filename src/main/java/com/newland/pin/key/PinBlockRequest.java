/*
 * Builds the shorter PIN block command, which has no maximum-length or extra-input fields, so the
 * PIN bytes sit at index 5. It prepares the key, account and PIN fields the same way as
 * PinBlockExtRequest and decodes a reply of the same shape. Here the account field has only a
 * 20-byte upper limit and no padding or alignment, so its encoded length follows the account data
 * supplied.
 */
package com.newland.pin.key;

import com.newland.trade.message.TradeRequest;
import com.newland.device.codec.IntegerSerializer;
import com.newland.device.codec.KeyManageTypeFieldHandler;
import com.newland.device.codec.ByteArraySerializer;
import com.newland.device.codec.AccountInputTypeFieldHandler;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.KeyManageType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtypex.protocol.Response;

/**
 * Uses a different second code byte from the extended command, with its own response class.
 */
@com.newland.mtypex.protocol.CommandDefinition(code = {(byte) 0x1A, (byte) 0x19}, response = PinBlockRequest.PinBlockResponse.class)
public class PinBlockRequest extends com.newland.mtypex.command.AbstractCommand {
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
	@com.newland.mtypex.command.Field(name = "主账号指示位", index = 2, maxLength = 1, minLength = 1, serializer = AccountInputTypeFieldHandler.class)
	public AccountInputType acctInputType;

	/**
	 * 主账号或主账号哈希值
	 */
	@com.newland.mtypex.command.Field(name = "主账号/主账号哈希值", index = 3, maxLength = 20, serializer = ByteArraySerializer.class)
	public byte[] acctSymbol;

	/**
	 * 输入密码
	 */
	@com.newland.mtypex.command.Field(name = "输入密码", index = 5, maxLength = 14, serializer = ByteArraySerializer.class)
	public byte[] pin;


	// wk and acctSource must be non-null for every accepted indicator. pin is stored as given and
	// must fit the 14-byte limit of its field.
	public PinBlockRequest(WorkingKey wk, KeyManageType pinManageType, AccountInputType acctInputType, String acctSource, byte[] pin) {
		super();
		
		// The index is always sent. The key body is sent only for an outside working key and is
		// otherwise left empty.
		if(wk.isUsingOutWK()){
			this.keyIndex = wk.getIndex();
			this.wkBody = wk.getWk();
		}else{
			this.keyIndex = wk.getIndex();
			this.wkBody = new byte[0];
		}

		this.pinManageType = pinManageType;
		this.acctInputType = acctInputType;
		
		// Every listed indicator except USE_ACCT_HASH encodes acctSource with the platform default
		// charset.
		if(acctInputType == AccountInputType.USE_ACCOUNT){
			acctSymbol = acctSource.getBytes();
		}else if(acctInputType == AccountInputType.USE_ACCT_HASH){
			// The hash arrives as hex text, so 40 hex characters give 20 bytes, exactly the field
			// maximum.
			acctSymbol = com.newland.mtype.util.ISOUtils.hex2byte(acctSource);
		}else if(acctInputType == AccountInputType.UNUSE_ACCOUNT || acctInputType == AccountInputType.THREE_DIMENSIONS || acctInputType == AccountInputType.PINBLOCK){
			acctSymbol = acctSource.getBytes();
		}else{
			// The same -100 error as the extended command rejects any unlisted indicator, null
			// included.
			throw new DeviceRTException(-100, "not support account input type!");
		}

		this.pin = pin;
	}


	@Override
	public com.newland.mtypex.protocol.Message createMessage() {
		return new TradeRequest();
	}

	// The layout matches PinBlockExtResponse: a status byte, an 8-byte encrypted block and a
	// 10-byte KSN, all returned by reference.
	@Response
	public static class PinBlockResponse extends com.newland.mtypex.protocol.AbstractResponse {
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
