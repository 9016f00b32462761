/*
 * Builds the public-key authentication command tagged with code bytes 0xF1 0x05, whose four
 * one-byte fields carry the mode, the public key index, the random length asked for and the main
 * key index. The nested PublicKeyAuthResponse decodes a two-byte result code through
 * PublicKeyAuthResultCodeConverter, then up to 256 bytes of result data, then a fixed eight-byte
 * check value.
 */
package com.newland.device.message;

import com.newland.device.codec.ByteArraySerializer;
import com.newland.me.codec.ByteCodec;
import com.newland.device.codec.IntegerSerializer;
import com.newland.mtype.module.common.security.AuthenticationResult;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.request.AbstractRequest;
import com.newland.mtypex.serializer.EnumSerializer;

/**
 * 发起公钥验证请求
 *
 *
 */
@CommandEntity(code = { (byte) 0xF1, 0x05 },responseClass=PublicKeyAuthRequest.PublicKeyAuthResponse.class)
public class PublicKeyAuthRequest extends AbstractRequest {

	/**
	 * 认证类型:
	 * <li>对称认证:0x01</li>
	 * <li>非对称认证:0x02</li>
	 */
	@InstructionField(description = "认证模式",index=0,maxLen=1,fixLen=1,serializer=ByteCodec.class)
	public byte authType = 0x02;
	/**
	 * 公钥索引
	 */
	@InstructionField(description = "公钥索引",index=1,maxLen=1,fixLen=1,serializer=IntegerSerializer.class)
	public int pubKeyIndex;
	/**
	 * 生成的随机数长度
	 */
	@InstructionField(description = "生成的随机数长度",index=2,maxLen=1,fixLen=1,serializer=IntegerSerializer.class)
	public int randomLength;
	/**
	 * 主密钥索引
	 */
	@InstructionField(description = "主密钥索引",index=3,maxLen=1,fixLen=1,serializer=IntegerSerializer.class)
	public int mainKeyIndex;
	
	// authType is stored as given and replaces the field's default of 0x02; passing 0x01, for
	// example, sends the symmetric code listed on the field. The three int values are annotated as
	// one byte each.
	public PublicKeyAuthRequest(byte authType, int pubKeyIndex, int randomLength, int mainKeyIndex) {
		super();
		this.authType = authType;
		this.pubKeyIndex = pubKeyIndex;
		this.randomLength = randomLength;
		this.mainKeyIndex = mainKeyIndex;
	}

	/**
	 * 验证后的返回包。
	 *
	 *
	 */
	@ResponseEntity
	public static class PublicKeyAuthResponse extends AbstractResponse {
		/**
		 * 认证结果
		 */
		@InstructionField(description = "认证结果",index = 0,maxLen = 2,fixLen=2,serializer=PublicKeyAuthResultCodeConverter.class)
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
			return resultData;
		}
		/**
		 * 获取校验值
		 * @return
		 */
		public byte[] getCheckValue() {
			return checkValue;
		}
		/**
		 * It is declared below the getters but has index 2, so it is the response field after
		 * resultData, with its length fixed at eight bytes.
		 */
		@InstructionField(description = "checkValue",index = 2,maxLen = 8,fixLen=8,serializer=ByteArraySerializer.class)
		public byte[] checkValue;
		
	}
	
	/**
	 * 认证结果的转换
	 *
	 */
	public static class PublicKeyAuthResultCodeConverter extends EnumSerializer {
		public  PublicKeyAuthResultCodeConverter(){
			// Built with the same ResultCode enum class and the same six two-character ASCII codes
			// as AuthRequest.AuthResultCodeConverter, so both responses decode result codes from
			// identical tables.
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
	
	
}
