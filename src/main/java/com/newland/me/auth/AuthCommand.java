/*
 * Turns an AuthenticationType and AuthDataMode into the one-byte codes of the 0xf1 0x04
 * authentication instruction and carries the key index, length and data buffers that go with them.
 * Only the constructor chooses the codes, and it throws DeviceInvokeException for any enum value
 * it does not map, so a constructed instance starts with a mapped type and mode. The annotated
 * fields are laid out by their index, and the device reply is read into AuthResponse, whose result
 * code passes through AuthResultCodeCodec.
 */
package com.newland.me.auth;

import com.newland.me.codec.ByteArrayCodec;
import com.newland.me.codec.ByteCodec;
import com.newland.me.codec.IntegerSerializer;
import com.newland.mtype.DeviceInvokeException;
import com.newland.mtype.module.common.security.AuthDataMode;
import com.newland.mtype.module.common.security.AuthenticationResult;
import com.newland.mtype.module.common.security.AuthenticationType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.serializer.EnumMappingSerializer;

/**
 * 认证管理<br>
 * 此命令为普通的认证管理,根据认证类型符的不同，可以进行数据生成或者验证<br>
 * (对应于指令集0xf104）<br>
 * 
 * 
 */
@CommandEntity(commandCode = { (byte) 0xf1, (byte) 0x04 }, responseClass = AuthCommand.AuthResponse.class)
public class AuthCommand extends AbstractCommand {

	/**
	 * 认证类型
	 */
	@InstructionField(name = "认证类型", index = 0, maxLen = 1, fixLen = 1, serializer = ByteCodec.class)
	public byte authType;

	/**
	 * 数据模式
	 */
	@InstructionField(name = "数据模式", index = 1, maxLen = 1, fixLen = 1, serializer = ByteCodec.class)
	public byte authDataMode;

	/**
	 * 返回数据长度
	 */
	@InstructionField(name = "返回数据长度", index = 2, maxLen = 1, fixLen = 1, serializer = IntegerSerializer.class)
	public int returnDataLen;

	/**
	 * 密钥索引
	 */
	@InstructionField(name = "密钥索引", index = 3, maxLen = 1, fixLen = 1, serializer = IntegerSerializer.class)
	public int keyIndex;

	/**
	 * 工作密钥
	 */
	@InstructionField(name = "工作密钥", index = 4, maxLen = 32, serializer = ByteArrayCodec.class)
	public byte[] workKey;

	/**
	 * 认证数据
	 */
	@InstructionField(name = "认证数据", index = 5, maxLen = 256, serializer = ByteArrayCodec.class)
	public byte[] authData;

	/**
	 * 随机数
	 */
	@InstructionField(name = "随机数", index = 6, maxLen = 256, serializer = ByteArrayCodec.class)
	public byte[] randomNum;

	/**
	 * constructor
	 */
	public AuthCommand(AuthenticationType type, AuthDataMode authMode, int returnDataLen, int keyIndex, byte[] workKey,
			byte[] authData, byte[] randomNum) {
		// MAKE_DATA becomes 1 and CHECK_DATA becomes 2. Any other constant throws before a field
		// is set, so no partly built command is returned, and a null type throws
		// NullPointerException from the enum switch.
		switch (type) {
		case MAKE_DATA:
			this.authType = 1;
			break;
		case CHECK_DATA:
			this.authType = 2;
			break;
		default:
			throw new DeviceInvokeException("illegal argument!" + type);
		}

		// ECB_TDES, PUBLIC_KEY and PRIVATE_KEY map to 1, 2 and 3 in that order, and anything else
		// throws, as for the type.
		switch (authMode) {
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
			throw new DeviceInvokeException("illegal argument!" + type);
		}

		// These ints go out in one byte each and are stored without a range check here.
		this.returnDataLen = returnDataLen;
		this.keyIndex = keyIndex;
		// The arrays are kept by reference, not copied, so changing a caller's array before the
		// command is sent changes what is sent. The annotations cap workKey at 32 bytes and the
		// other two at 256.
		this.workKey = workKey;
		this.authData = authData;
		this.randomNum = randomNum;
	}

	// The reply is a fixed two-byte result code followed by up to 256 bytes of output data.
	@ResponseEntity
	public static class AuthResponse extends CommandResponse {

		/**
		 * 认证结果
		 */
		@InstructionField(name = "认证结果", index = 0, maxLen = 2, fixLen = 2, serializer = AuthResultCodeCodec.class)
		public AuthenticationResult.ResultCode resultCode;

		/**
		 * 认证数据
		 */
		@InstructionField(name = "认证数据", index = 1, maxLen = 256, serializer = ByteArrayCodec.class)
		public byte[] resultData;

		public AuthenticationResult.ResultCode getResultCode() {
			return resultCode;
		}

		public byte[] getResultData() {
			return resultData;
		}

	}

	// Maps ResultCode to and from six two-character ASCII codes through EnumMappingSerializer.
	// PubKeyAuthCommand declares the same table in its own codec, so editing one does not change
	// the other.
	public static class AuthResultCodeCodec extends EnumMappingSerializer {
		public AuthResultCodeCodec() {
			super(AuthenticationResult.ResultCode.class,
					new byte[][] { { '0', '0' }, { '0', '2' }, { '4', '1' }, { '4', '3' }, { '4', '5' },
							{ '4', '7' } });
		}
	}

}
