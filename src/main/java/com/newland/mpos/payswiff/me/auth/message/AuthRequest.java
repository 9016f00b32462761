/*
 * Builds the request for command F1 04, which asks the device either to produce or to check
 * authentication data. The constructor turns its two enum arguments into one-byte codes and stores
 * the key index, lengths and byte arrays as annotated fields, numbered 0 to 6 by their index. The
 * reply is described by AuthResponse, whose two-byte result code is handled by AuthResultCodeMap
 * instead of being read as a number.
 */
package com.newland.mpos.payswiff.me.auth.message;

import com.newland.me.codec.ByteCodec;
import com.newland.mpos.payswiff.me.message.codec.BytesCodec;
import com.newland.mpos.payswiff.me.message.codec.IntCodec;
import com.newland.mtype.DeviceInvokeException;
import com.newland.mtype.module.common.security.AuthDataMode;
import com.newland.mtype.module.common.security.AuthenticationResult;
import com.newland.mtype.module.common.security.AuthenticationType;
import com.newland.mtypex.codec.AbstractEnumCodec;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.message.MessageField;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.request.AbstractRequest;

/**
 * 认证请求类
 */
@CommandEntity(commandCode = { (byte) 0xF1, 0x04 }, responseClass = AuthRequest.AuthResponse.class)
public class AuthRequest extends AbstractRequest {

	// An unsupported enum constant throws DeviceInvokeException before the remaining fields are
	// assigned. For example, MAKE_DATA with PUBLIC_KEY gives authType 1 and authDataMode 2, and
	// CHECK_DATA with ECB_TDES gives 2 and 1.
	public AuthRequest(AuthenticationType authType, AuthDataMode authDataMode,
			int returnDataLen, int keyIndex, byte[] workKey, byte[] authData,
			byte[] randomNum) {
		switch (authType) {
		case MAKE_DATA:
			this.authType = 1;
			break;
		case CHECK_DATA:
			this.authType = 2;
			break;
		default:
			throw new DeviceInvokeException("illegal argument!" + authType);
		}
		switch (authDataMode) {
		case ECB_TDES:
			this.authDataMode = 1;
			break;
		case PUBLIC_KEY:
			this.authDataMode = 2;
			break;
		case PRIVATE_KEY:
			this.authDataMode = 3;
			break;
		default:
			throw new DeviceInvokeException("illegal argument!" + authType);
		}
		this.returnDataLen = returnDataLen;
		this.keyIndex = keyIndex;
		this.workKey = workKey;
		this.authData = authData;
		this.randomNum = randomNum;
	}

	/**
	 * 认证类型 <li>0x01 产生数据</li> <li>0x02 校验数据</li>
	 */
	@MessageField(name = "认证类型", index = 0, maxLength = 1, fixedLength = 1, codec = ByteCodec.class)
	public byte authType;
	/**
	 * 数据模式<li>0x01 ECB_3DES</li> <li>0x02 PUBLIC_KEY</li> <li>0x03
	 * PRIVATE_KEY</li>
	 */
	@MessageField(name = "数据模式", index = 1, maxLength = 1, fixedLength = 1, codec = ByteCodec.class)
	public byte authDataMode;
	@MessageField(name = "返回数据长度", index = 2, maxLength = 1, fixedLength = 1, codec = IntCodec.class)
	public int returnDataLen;
	@MessageField(name = "密钥索引", index = 3, maxLength = 1, fixedLength = 1, codec = IntCodec.class)
	public int keyIndex;
	// These three byte arrays have a maxLength but no fixedLength, unlike the one-byte fields
	// before them. workKey allows up to 32 bytes, and authData and randomNum allow up to 256 bytes
	// each, so their sizes follow the arrays passed to the constructor.
	@MessageField(name = "工作密钥", index = 4, maxLength = 32, codec = BytesCodec.class)
	public byte[] workKey;
	@MessageField(name = "认证数据", index = 5, maxLength = 256, codec = BytesCodec.class)
	public byte[] authData;
	@MessageField(name = "随机数", index = 6, maxLength = 256, codec = BytesCodec.class)
	public byte[] randomNum;

	@ResponseEntity
	public static class AuthResponse extends AbstractResponse {

		/**
		 * The result code takes exactly two bytes and is tied to an
		 * AuthenticationResult.ResultCode constant through AuthResultCodeMap, so callers get an
		 * enum value rather than raw bytes.
		 */
		@MessageField(name = "认证结果", index = 0, maxLength = 2, fixedLength = 2, codec = AuthResultCodeMap.class)
		public AuthenticationResult.ResultCode resultCode;

		@MessageField(name = "认证数据", index = 1, maxLength = 256, codec = BytesCodec.class)
		public byte[] resultData;

		public AuthenticationResult.ResultCode getResultCode() {
			return resultCode;
		}

		public byte[] getResultData() {
			return resultData;
		}

	}

	// Gives the enum codec the table of six two-byte codes that the response's result field is set
	// against. PublicKeyRequest's PublicKeyResultCodeMap holds an identical table, so changing one
	// table may require the same change in the other.
	public static class AuthResultCodeMap extends AbstractEnumCodec {
		public AuthResultCodeMap() {
			super(AuthenticationResult.ResultCode.class, new byte[][] {
					new byte[] { 0x30, 0x30 }, new byte[] { 0x30, 0x32 },
					new byte[] { 0x34, 0x31 }, new byte[] { 0x34, 0x33 },
					new byte[] { 0x34, 0x35 }, new byte[] { 0x34, 0x37 }, });
		}
	}
}
