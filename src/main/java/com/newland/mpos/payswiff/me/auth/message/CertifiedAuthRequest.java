/*
 * Builds command F1 03, an authentication request that carries a one-byte mode and up to 256 bytes
 * of data. The reply is described by CertifiedAuthResponse, which holds variable-length output
 * data and additional data.
 */
package com.newland.mpos.payswiff.me.auth.message;

import com.newland.me.codec.ByteCodec;
import com.newland.mpos.payswiff.me.message.codec.BytesCodec;
import com.newland.mtype.DeviceInvokeException;
import com.newland.mtype.module.common.security.CertifiedModel;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.message.MessageField;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.request.AbstractRequest;

/**
 * 认证请求
 */
@CommandEntity(commandCode = { (byte) 0xF1, (byte) 0x03 }, responseClass = CertifiedAuthRequest.CertifiedAuthResponse.class)
public class CertifiedAuthRequest extends AbstractRequest {

	// Only SYMMETRIC produces a request, setting mode byte 0x01 and keeping the given authData.
	// ASYMMETRIC and any other value throw DeviceInvokeException, so no request object is created
	// for them.
	public CertifiedAuthRequest(CertifiedModel authModel, byte[] authData) {
		super();
		switch (authModel) {
		case SYMMETRIC:
			this.authType = (byte) 0x01;
			this.authData = authData;
			break;
		case ASYMMETRIC:
			throw new DeviceInvokeException("not support asymmetric mode yet!"
					+ authModel);
		default:
			throw new DeviceInvokeException("illegal argument!" + authModel);
		}
	}

	/**
	 * 认证模式< 0x01 >对称认证，非对称认证暂不支持
	 */
	@MessageField(name = "认证模式", index = 0, maxLength = 1, fixedLength = 1, codec = ByteCodec.class)
	public byte authType;
	@MessageField(name = "认证数据", index = 1, maxLength = 256, codec = BytesCodec.class)
	public byte[] authData;

	@ResponseEntity
	public static class CertifiedAuthResponse extends AbstractResponse {
		/**
		 * Both response fields have a maxLength but no fixedLength: up to 256 bytes for the output
		 * data and up to 24 bytes for the additional data.
		 */
		@MessageField(name = "认证输出数据", index = 0, maxLength = 256, codec = BytesCodec.class)
		public byte[] authData;
		@MessageField(name = "附加数据", index = 1, maxLength = 24, codec = BytesCodec.class)
		public byte[] additionalData;

		public byte[] getAuthData() {
			return authData;
		}

		public byte[] getAdditionalData() {
			return additionalData;
		}
	}

}
