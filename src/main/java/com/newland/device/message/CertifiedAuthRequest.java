/*
 * Builds the symmetric authentication command tagged with code bytes 0xF1 0x03, carrying a
 * one-byte mode and up to 256 bytes of authentication data. The nested CertifiedAuthResponse
 * receives up to 256 bytes of output data, then up to 24 bytes of additional data.
 */
package com.newland.device.message;

import com.newland.device.codec.ByteArraySerializer;
import com.newland.me.codec.ByteCodec;
import com.newland.mtype.DeviceInvokeException;
import com.newland.mtype.module.common.security.CertifiedModel;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.request.AbstractRequest;

@CommandEntity(code = {(byte) 0xF1,0x3},responseClass = CertifiedAuthRequest.CertifiedAuthResponse.class)
public class CertifiedAuthRequest extends AbstractRequest{
	/**
	 * 认证模式;
	 * <li>对称认证:0x01</li>
	 * <li>非对称认证:暂不支持</li>
	 */
	@InstructionField(description="认证模式",index=0,maxLen=1,fixLen=1,serializer=ByteCodec.class)
	public byte authType;
	/**
	 * 认证数据
	 */
	@InstructionField(description="认证数据",index=1,maxLen=256,serializer=ByteArraySerializer.class)
	public byte[] authData;
	/**
	 * 构造函数
	 * 
	 * @param certifiedModel
	 * @param authData
	 */
	public CertifiedAuthRequest(CertifiedModel certifiedModel,byte[] authData) {
		super();
		// Only SYMMETRIC yields a request: it sets authType to 0x01 and keeps authData by
		// reference. ASYMMETRIC and any other constant throw DeviceInvokeException, and a null
		// model throws NullPointerException from the switch.
		switch(certifiedModel){
		case SYMMETRIC:
			this.authType = 0x01;
			this.authData = authData;
			break;
		case ASYMMETRIC:
			throw new DeviceInvokeException("not support asymmetric mode yet!"+certifiedModel);
		default:
			throw new DeviceInvokeException("illegal argument!"+certifiedModel);
		}
	}
	/**
	 * 对称认证后的返回包
	 *
	 */
	@ResponseEntity
	public static class CertifiedAuthResponse extends AbstractResponse{
		/**
		 * 认证返回数据:
		 */
		@InstructionField(description="认证输出数据",index=0,maxLen=256,serializer=ByteArraySerializer.class)
		public byte[] authData;
		/**
		 * 认证附加数据
		 */
		@InstructionField(description="附加数据",index=1,maxLen=24,serializer=ByteArraySerializer.class)
		public byte[] additionalData;
		/**
		 * 获取认证输出数据
		 * @return
		 */
		public byte[] getAuthData() {
			return authData;
		}
		/**
		 * 获取附加数据
		 * @return
		 */
		public byte[] getAdditionalData() {
			// Returns the stored array itself, not a copy.
			return additionalData;
		}
	}
}
