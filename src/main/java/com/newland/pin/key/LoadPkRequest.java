package com.newland.pin.key;

import com.newland.device.codec.ByteArraySerializer;
import com.newland.device.codec.IntegerSerializer;
import com.newland.me.codec.StringConverter;
import com.newland.mtype.module.common.pin.LoadPKResultCode;
import com.newland.mtype.module.common.pin.LoadPKType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.serializer.EnumSerializer;

/**
 * 描述: 灌入RSA公钥命令.<br>
 * 功能说明:
 * <ul>
 * <li>灌入RSA密钥参数的请求</li>
 * </ul>
 * 
 */
@CommandEntity(code = { 0x1a, 0x18 }, responseClass = LoadPkRequest.LoadPkResponse.class)
public class LoadPkRequest extends AbstractCommand {
	/**
	 * 描述: 密钥类型.
	 */
	@InstructionField(name = "", index = 0, maxLength = 1, minLength = 1, serializer = LoadPkTypeMapper.class)
	public LoadPKType keytype;

	/**
	 * 描述: rSA主密钥索引.
	 */
	@InstructionField(name = "", index = 1, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
	public int pkIndex; // rsa主密钥索引
	/**
	 * 描述: 明文密钥位数.
	 */
	@InstructionField(name = "", index = 2, maxLength = 2, minLength = 2, serializer = StringConverter.class)
	public String pkLength; // rsa密钥位数

	/**
	 * 描述: 密钥模.
	 */
	@InstructionField(name = "", index = 3, maxLength = 1024, serializer = ByteArraySerializer.class)
	public byte[] pkModule;

	/**
	 * 描述: 密钥指数.
	 */
	@InstructionField(name = "", index = 4, maxLength = 1024, serializer = ByteArraySerializer.class)
	public byte[] pkExponent;

	@InstructionField(name = "", index = 5, maxLength = 1, serializer = ByteArraySerializer.class)
	public byte[] index;
	/**
	 * 描述: 密钥MAC.
	 */
	@InstructionField(name = "", index = 6, maxLength = 8, serializer = ByteArraySerializer.class)
	public byte[] mac;
	/**
	 * <p>
	 * 功能描述:构造新的实例
	 * </p>
	 * 
	 * @param keytype
	 *            the key type
	 * @param pkIndex
	 *            the pk index
	 * @param pkLength
	 *            the pk length
	 * @param pkModule
	 *            the pk module
	 * @param pkExponent
	 *            the pk exponent
	 * @param index
	 *            the index
	 * @param mac
	 *            the mac
	 */
	public LoadPkRequest(LoadPKType keytype, int pkIndex, String pkLength, byte[] pkModule, byte[] pkExponent,
			byte[] index, byte[] mac) {
		this.keytype = keytype;
		this.pkIndex = pkIndex;
		this.pkLength = pkLength;
		this.pkModule = pkModule;
		this.pkExponent = pkExponent;
		this.index = index;
		this.mac = mac;
	}

	/**
	 * 描述: 装入RSA密钥参数应答.<br>
	 * 功能说明:
	 * <ul>
	 * <li>封装灌入RSA密钥参数请求返回结果</li>
	 * </ul>
	 */
	@ResponseEntity
	public static class LoadPkResponse extends CommandResponse {
		/**
		 * 描述: 返回码.
		 */
		@InstructionField(name = "", index = 0, maxLength = 2, minLength = 2, serializer = ResultCodeMapper.class)
		public LoadPKResultCode resultCode;

		/**
		 * Getter method for property <tt>resultCode</tt>.
		 * 
		 * @return the resultCode
		 */
		public LoadPKResultCode getResultCode() {
			return resultCode;
		}
		
		/*
		 * 描述:返回码.
		 */
		public static class ResultCodeMapper extends EnumSerializer {
		    public ResultCodeMapper(){
		    	super(LoadPKResultCode.class, new byte[][] {
	                {0x30, 0x30}, { 0x30, 0x32 }, { 0x34, 0x31 }, { 0x34, 0x32 }, { 0x34, 0x33 }, { 0x34, 0x34 }, { 0x34, 0x35 } });
		    }
		}
	}
	
	/*
	 * 描述:keytype.
	 */
	public static class LoadPkTypeMapper extends EnumSerializer {
	    public LoadPkTypeMapper(){
	    	super(LoadPKType.class, new byte[][] {{0x02}, {0x04}, {(byte) 0xFF}});
	    }
	}
	
}
