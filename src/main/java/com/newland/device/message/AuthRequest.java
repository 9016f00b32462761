/*
 * Builds the authentication command tagged with code bytes 0xF1 0x04 and declares the reply it
 * expects. The constructor turns the AuthenticationType and AuthDataMode enums into one-byte codes
 * and stores the other arguments unchanged in seven annotated fields, indexed 0 to 6 with their
 * length limits. The nested AuthResponse holds a two-byte result code, decoded through the nested
 * AuthResultCodeConverter, and then up to 256 bytes of result data, which callers read through its
 * getters.
 */
package com.newland.device.message;

import com.newland.device.codec.ByteArraySerializer;
import com.newland.me.codec.ByteCodec;
import com.newland.device.codec.IntegerSerializer;
import com.newland.mtype.DeviceInvokeException;
import com.newland.mtype.module.common.security.AuthDataMode;
import com.newland.mtype.module.common.security.AuthenticationResult;
import com.newland.mtype.module.common.security.AuthenticationType;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.request.AbstractRequest;
import com.newland.mtypex.serializer.EnumSerializer;

/**
 * 身份认证请求
 */
@CommandEntity(code = { (byte) 0xF1, 0x04 },responseClass = AuthRequest.AuthResponse.class)
public class AuthRequest extends AbstractRequest{

	/**
	 * 认证类型:
	 * <li>认证数据生成为0x01;</li>
	 * <li>认证数据校验为0x02</li>
	 */
	@InstructionField(description = "认证类型",index = 0,maxLen = 1,fixLen=1,serializer=ByteCodec.class)
	public byte authType;
	/**
	 * 数据模式:
	 * <li>ECB_TDES为0x01;</li>
	 * <li>PUBLIC_KEY为0x02;</li>
	 * <li>PRIVATE_KEY为0x03</li>
	 */
	@InstructionField(description = "数据模式",index = 1,maxLen = 1,fixLen=1,serializer=ByteCodec.class)
	public byte authDataMode;
	/**
	 * 返回数据长度
	 */
	@InstructionField(description = "返回数据长度",index = 2,maxLen = 1,fixLen=1,serializer=IntegerSerializer.class)
	public int returnDataLen;
	/**
	 * 密钥索引
	 */
	@InstructionField(description = "密钥索引",index = 3,maxLen = 1,fixLen=1,serializer=IntegerSerializer.class)
	public int keyIndex;
	/**
	 * 工作密钥
	 */
	@InstructionField(description = "工作密钥",index = 4,maxLen = 32,serializer=ByteArraySerializer.class)
	public byte[] workKey;
	/**
	 * 认证数据
	 */
	@InstructionField(description = "认证数据",index = 5,maxLen = 256,serializer=ByteArraySerializer.class)
	public byte[] authData;
	/**
	 * 随机数
	 */
	@InstructionField(description = "随机数",index = 6,maxLen = 256,serializer=ByteArraySerializer.class)
	public byte[] randomNum;
	
	/**
	 * 构造函数
	 * 
	 * @param authenticationType
	 * @param authDataMode
	 * @param returnDataLen
	 * @param keyIndex
	 * @param workKey
	 * @param authData
	 * @param randomNum
	 */
	public AuthRequest(AuthenticationType authenticationType,AuthDataMode authDataMode,
			int returnDataLen, int keyIndex, byte[] workKey,
			byte[] authData, byte[] randomNum) {
		// Both switches run before any argument is stored, so an unmapped enum constant throws
		// DeviceInvokeException before a request can be built. A null authenticationType or
		// authDataMode makes the switch itself throw NullPointerException.
		super();
		switch(authenticationType){
		case MAKE_DATA:
			this.authType = 0x01;
			break;
		case CHECK_DATA:
			this.authType = 0x02;
			break;
		default:
			throw new DeviceInvokeException("illegal argument!"+authenticationType);
		}
		switch(authDataMode){
		case ECB_TDES:
			this.authDataMode = 0x01;
			break;
		case PUBLIC_KEY:
			this.authDataMode = 0x02;
			break;
		case PRIVATE_KEY:
			this.authDataMode = 0x03;
			break;
		default:
			throw new DeviceInvokeException("illegal argument!"+authenticationType);
		}
		// The annotations give returnDataLen and keyIndex one byte each. The three arrays are kept
		// by reference with no length check here, and the annotations cap workKey at 32 bytes and
		// authData and randomNum at 256.
		this.returnDataLen = returnDataLen;
		this.keyIndex = keyIndex;
		this.workKey = workKey;
		this.authData = authData;
		this.randomNum = randomNum;
	}	
	
	/**
	 * 认证结果码转换器
	 *
	 */
	public static class AuthResultCodeConverter extends EnumSerializer {
		public  AuthResultCodeConverter(){
			// The result code is two ASCII characters, matching the fixed length of 2 on
			// AuthResponse.resultCode. The converter is built with the ResultCode enum class and
			// six such pairs, from '0','0' to '4','7'.
			super(AuthenticationResult.ResultCode.class,new byte[][]{
					{'0','0'},
					{'0','2'},
					{'4','1'},
					{'4','3'},
					{'4','5'},
					{'4','7'},
			});
		}		
	}
	
	/**
	 * 身份认证结果
	 *
	 */
	@ResponseEntity
	public static class AuthResponse extends AbstractResponse {
		/**
		 * 认证结果
		 */
		@InstructionField(description = "认证结果",index = 0,maxLen = 2,fixLen=2,serializer=AuthResultCodeConverter.class)
		public AuthenticationResult.ResultCode resultCode;
		/**
		 * 认证结果数据
		 */
		@InstructionField(description = "认证数据",index = 1,maxLen = 256,serializer=ByteArraySerializer.class)
		public byte[] resultData;
		/**
		 * 获取状态码
		 * @return
		 */
		public AuthenticationResult.ResultCode getResultCode() {
			return resultCode;
		}
		/**
		 * 获取认证结果数据
		 * @return
		 */
		public byte[] getResultData() {
			// Returns the stored array itself, so changes the caller makes show in this response.
			return resultData;
		}
	}
}
