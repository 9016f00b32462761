/*
 * Builds the 0xf1 0x05 public-key authentication instruction from four one-byte values and reads a
 * result code, data and an eight-byte check value back into PubKeyAuthResponse. Unlike
 * AuthCommand, the constructor takes authType as a raw byte with no mapping or validation, so the
 * caller supplies the code directly. The field's initial value of 2 is always overwritten, because
 * the only constructor assigns it.
 */
package com.newland.me.auth;

import com.newland.me.codec.ByteArrayCodec;
import com.newland.me.codec.ByteCodec;
import com.newland.me.codec.IntegerSerializer;
import com.newland.mtype.module.common.security.AuthenticationResult;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.serializer.EnumMappingSerializer;

/**
 * 公钥认证<br>
 * 此命令为基于公钥的认证<br>
 * (对应于指令集0xf105）<br>
 * 
 */
@CommandEntity(commandCode = { (byte) 0xf1, (byte) 0x05 }, responseClass = PubKeyAuthCommand.PubKeyAuthResponse.class)
public class PubKeyAuthCommand extends AbstractCommand {

	/**
	 * 认证类型
	 */
	@InstructionField(name = "认证模式", index = 0, maxLen = 1, fixLen = 1, serializer = ByteCodec.class)
	public byte authType = 2;

	/**
	 * 公钥索引
	 */
	@InstructionField(name = "公钥索引", index = 1, maxLen = 1, fixLen = 1, serializer = IntegerSerializer.class)
	public int pubKeyIndex;

	/**
	 * 生成的随机数长度
	 */
	@InstructionField(name = "生成的随机数长度", index = 2, maxLen = 1, fixLen = 1, serializer = IntegerSerializer.class)
	public int randomLength;

	/**
	 * 主密钥索引
	 */
	@InstructionField(name = "主密钥索引", index = 3, maxLen = 1, fixLen = 1, serializer = IntegerSerializer.class)
	public int mainKeyIndex;

	/**
	 * constructor
	 */
	public PubKeyAuthCommand(byte authType, int pubKeyIndex, int randomLength, int mainKeyIndex) {
		// All four values pass through unchanged, and each int is sent in a single byte with no
		// range check here.
		this.authType = authType;
		this.pubKeyIndex = pubKeyIndex;
		this.randomLength = randomLength;
		this.mainKeyIndex = mainKeyIndex;
	}

	// The reply layout is a two-byte result code, up to 256 bytes of data, then a fixed eight-byte
	// check value.
	@ResponseEntity
	public static class PubKeyAuthResponse extends CommandResponse {

		/**
		 * 认证结果
		 */
		@InstructionField(name = "认证结果", index = 0, maxLen = 2, fixLen = 2, serializer = PubKeyAuthResultCodeCodec.class)
		public AuthenticationResult.ResultCode resultCode;

		/**
		 * 认证数据
		 */
		@InstructionField(name = "认证数据", index = 1, maxLen = 256, serializer = ByteArrayCodec.class)
		public byte[] resultData;

		/**
		 * checkValue
		 */
		@InstructionField(name = "checkValue", index = 2, maxLen = 8, fixLen = 8, serializer = ByteArrayCodec.class)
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

	// This is the same six-entry table as AuthCommand.AuthResultCodeCodec, declared separately, so
	// editing one does not change the other.
	public static class PubKeyAuthResultCodeCodec extends EnumMappingSerializer {
		public PubKeyAuthResultCodeCodec() {
			super(AuthenticationResult.ResultCode.class,
					new byte[][] { { '0', '0' }, { '0', '2' }, { '4', '1' }, { '4', '3' }, { '4', '5' },
							{ '4', '7' } });
		}
	}

}
