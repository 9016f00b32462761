/*
 * Builds the 0xf1 0x03 certificate-based authentication instruction from a CertifiedModel and a
 * data buffer, and reads the reply into CertifiedAuthResponse. Only SYMMETRIC gets through the
 * constructor, encoded as authType 1, while ASYMMETRIC and any other constant throw
 * DeviceInvokeException.
 */
package com.newland.me.auth;

import com.newland.me.codec.ByteArrayCodec;
import com.newland.me.codec.ByteCodec;
import com.newland.mtype.DeviceInvokeException;
import com.newland.mtype.module.common.security.CertifiedModel;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * 认证管理<br>
 * 此命令为基于证书的认证管理,目前仅支持对称认证<br>
 * (对应于指令集0xf103）<br>
 * 
 * 
 */
@CommandEntity(commandCode = { (byte) 0xf1, (byte) 0x03 }, responseClass = CertifiedAuthCommand.CertifiedAuthResponse.class)
public class CertifiedAuthCommand extends AbstractCommand {

	/**
	 * 认证类型
	 */
	@InstructionField(name = "认证模式", index = 0, maxLen = 1, fixLen = 1, serializer = ByteCodec.class)
	public byte authType;

	/**
	 * 认证数据
	 */
	@InstructionField(name = "认证数据", index = 1, maxLen = 256, serializer = ByteArrayCodec.class)
	public byte[] authData;

	/**
	 * constructor
	 */
	public CertifiedAuthCommand(CertifiedModel certifiedModel, byte[] authData) {
		// A null model throws NullPointerException from the enum switch before any case is
		// checked.
		switch (certifiedModel) {
		case SYMMETRIC:
			this.authType = 1;
			break;
		case ASYMMETRIC:
			throw new DeviceInvokeException("not support asymmetric mode yet!" + certifiedModel);
		default:
			throw new DeviceInvokeException("illegal argument!" + certifiedModel);
		}
		// authData is kept by reference, and the annotation limits it to 256 bytes.
		this.authData = authData;
	}

	// The reply carries up to 256 bytes of output data, then up to 24 bytes of additional data, in
	// that index order.
	@ResponseEntity
	public static class CertifiedAuthResponse extends CommandResponse {

		/**
		 * 认证输出数据
		 */
		@InstructionField(name = "认证输出数据", index = 0, maxLen = 256, serializer = ByteArrayCodec.class)
		public byte[] authData;

		/**
		 * 附加数据
		 */
		@InstructionField(name = "附加数据", index = 1, maxLen = 24, serializer = ByteArrayCodec.class)
		public byte[] additionalData;

		public byte[] getAuthData() {
			return authData;
		}

		public byte[] getAdditionalData() {
			return additionalData;
		}

	}

}
