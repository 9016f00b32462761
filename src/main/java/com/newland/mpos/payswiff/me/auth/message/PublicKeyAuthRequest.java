/*
 * Builds command F1 05, which asks the device to authenticate with a stored public key. The
 * request sends a mode byte, one-byte indexes for the public key and the main key, and the length
 * of random data to generate. The reply is described by PublicKeyAuthResponse: a two-byte result
 * code, up to 256 bytes of result data and an eight-byte check value.
 */
package com.newland.mpos.payswiff.me.auth.message;

import com.newland.me.codec.ByteCodec;
import com.newland.mpos.payswiff.me.message.codec.BytesCodec;
import com.newland.mpos.payswiff.me.message.codec.IntCodec;
import com.newland.mtype.module.common.security.AuthenticationResult;
import com.newland.mtypex.codec.AbstractEnumCodec;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.message.MessageField;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.request.AbstractRequest;

/**
 * 获取公钥并认证请求传输对象类
 */
@CommandEntity(commandCode = { (byte) 0xF1, 0x05 }, responseClass = PublicKeyAuthRequest.PublicKeyAuthResponse.class)
public class PublicKeyAuthRequest extends AbstractRequest {
	// Every argument is stored exactly as given, with no range or value checks, so the caller
	// chooses the mode byte. The field default of 2 is replaced here, because field initializers
	// run before the constructor body and this is the only constructor.
	public PublicKeyAuthRequest(byte authType, int pubKeyIndex,
			int randomLength, int mainKeyIndex) {
		super();
		this.authType = authType;
		this.pubKeyIndex = pubKeyIndex;
		this.randomLength = randomLength;
		this.mainKeyIndex = mainKeyIndex;
	}

	/**
	 * 认证模式，默认 0x02
	 */
	@MessageField(name = "认证模式", index = 0, maxLength = 1, fixedLength = 1, codec = ByteCodec.class)
	public byte authType = 02;
	/**
	 * 公钥索引
	 */
	@MessageField(name = "公钥索引", index = 1, maxLength = 1, fixedLength = 1, codec = IntCodec.class)
	public int pubKeyIndex;
	/**
	 * 生成的随机数长度
	 */
	@MessageField(name = "生成的随机数长度", index = 2, maxLength = 1, fixedLength = 1, codec = IntCodec.class)
	public int randomLength;
	/**
	 * 主密钥索引
	 */
	@MessageField(name = "主密钥索引", index = 3, maxLength = 1, fixedLength = 1, codec = IntCodec.class)
	public int mainKeyIndex;

	@ResponseEntity
	public static class PublicKeyAuthResponse extends AbstractResponse {

		@MessageField(name = "认证结果", index = 0, maxLength = 2, fixedLength = 2, codec = PublicKeyResultCodeMap.class)
		public AuthenticationResult.ResultCode resultCode;
		@MessageField(name = "认证数据", index = 1, maxLength = 256, codec = BytesCodec.class)
		public byte[] resultData;
		/**
		 * fixedLength 8 marks the check value as exactly eight bytes, unlike the variable-length
		 * result data before it.
		 */
		@MessageField(name = "checkValue", index = 2, maxLength = 8, fixedLength = 8, codec = BytesCodec.class)
		public byte[] checkValue;

		public AuthenticationResult.ResultCode getResultCode() {
			return resultCode;
		}

		public byte[] getResultData() {
			return resultData;
		}

		public byte[] getCheckValue() {
			return checkValue;
		}

	}

	// Holds the same six two-byte codes as AuthRequest.AuthResultCodeMap, kept as a separate class
	// for this response's result field.
	public static class PublicKeyResultCodeMap extends AbstractEnumCodec {
		public PublicKeyResultCodeMap() {
			super(AuthenticationResult.ResultCode.class, new byte[][] {
					new byte[] { 0x30, 0x30 }, new byte[] { 0x30, 0x32 },
					new byte[] { 0x34, 0x31 }, new byte[] { 0x34, 0x33 },
					new byte[] { 0x34, 0x35 }, new byte[] { 0x34, 0x37 }, });
		}
	}
}
