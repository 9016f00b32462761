/*
 * Describes the request for device instruction {0x1a, 0x1c}, which loads a private key, together
 * with its reply. The annotated fields run from index 0 to 11 in this order: key mode, private key
 * index, public key index, length text, six key parts, master key index and a reserved MAC. The
 * key parts are named exponent, prime 1, prime 2, prime exponent 1, prime exponent 2 and
 * coefficient. The request mirrors LoadPKRequest in layout and codecs, but it is a separate class
 * with its own instruction code, enums and converters. The @Instruction annotation binds it to
 * LoadPriKResponse, which decodes a two-byte result into a LoadPriKResultCode.
 */
package com.newland.mpos.payswiff.me.pin;

import com.newland.mpos.payswiff.me.message.codec.BytesCodec;
import com.newland.mpos.payswiff.me.message.codec.IntCodec;
import com.newland.mpos.payswiff.me.message.codec.StringFieldType;
import com.newland.mtype.module.common.pin.LoadPriKResultCode;
import com.newland.mtype.module.common.pin.LoadPriKType;
import com.newland.mtypex.convert.EnumConverter;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.message.Instruction;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.instruction.InstructionResponse;
import com.newland.mtypex.request.SimpleRequest;

/**
 * The code pair names this instruction, and responseClass points at the nested reply class used to
 * decode the answer.
 */
@Instruction(code = {0x1a, 0x1c}, responseClass = LoadPriKRequest.LoadPriKResponse.class)
public class LoadPriKRequest extends SimpleRequest {

    //-----------------------------------
    // key模式
    //-----------------------------------
    @InstructionField(name = "Key模式", index = 0,maxLen=1,fixedLen=1, codec = LoadPriKTypeConverter.class)
    public LoadPriKType keytype;
    //-----------------------------------
    // 私钥索引
    //-----------------------------------
    @InstructionField(name = "私钥索引", index = 1,maxLen=1,fixedLen=1, codec = IntCodec.class)
    public int prikIndex;
    //-----------------------------------
    // 公钥索引
    //-----------------------------------
    @InstructionField(name = "公钥索引", index = 2,maxLen=1,fixedLen=1, codec = IntCodec.class)
    public int pkIndex;
    //-----------------------------------
    // 公钥长度
    //-----------------------------------
    @InstructionField(name = "公钥长度", index = 3,maxLen=2,fixedLen=2, codec = StringFieldType.class)
    public String pkLength;

    //-----------------------------------
    // 私钥的Exponent
    //-----------------------------------
    @InstructionField(name = "私钥的Exponent", index = 4,maxLen=1024, codec = BytesCodec.class)
    public byte[] prikExponent;
    //-----------------------------------
    // 私钥的Prime1
    //-----------------------------------
    @InstructionField(name = "私钥的Prime1", index = 5,maxLen=1024, codec = BytesCodec.class)
    public byte[] prikPrime1;
    //-----------------------------------
    // 私钥的Prime2
    //-----------------------------------
    @InstructionField(name = "私钥的Prime2", index = 6,maxLen=1024, codec = BytesCodec.class)
    public byte[] prikPrime2;
    //-----------------------------------
    // 私钥的Prime Exponent1
    //-----------------------------------
    @InstructionField(name = "私钥的Prime Exponent1", index = 7,maxLen=1024, codec = BytesCodec.class)
    public byte[] prikPrimeExponent1;
    //-----------------------------------
    // 私钥的Prime Exponent2
    //-----------------------------------
    @InstructionField(name = "私钥的Prime Exponent2", index = 8,maxLen=1024, codec = BytesCodec.class)
    public byte[] prikPrimeExponent2;
    //-----------------------------------
    // 私钥的Coefficient
    //-----------------------------------
    @InstructionField(name = "私钥的Coefficient", index = 9,maxLen=1024, codec = BytesCodec.class)
    public byte[] prikCoefficient;

    //-----------------------------------
    // 主密钥索引
    //-----------------------------------
    @InstructionField(name = "主密钥索引", index = 10,maxLen=1, codec = BytesCodec.class)
    public byte[] index;
    //-----------------------------------
    // MAC(预留
    //-----------------------------------
    @InstructionField(name = "MAC(预留)", index = 11,maxLen=8, codec = BytesCodec.class)
    public byte[] mac;
    
	// Each argument goes into the field of the same name, with no null or length checks. The six
	// key-part arrays may hold up to 1024 bytes each under their annotations, index up to 1 byte
	// and mac up to 8. pkLength is text whose field has fixedLen=2.
	public LoadPriKRequest(LoadPriKType keytype,
                           int pkIndex, String pkLength, byte[] prikExponent, byte[] prikPrime1,
                           byte[] prikPrime2, byte[] prikPrimeExponent1,
                           byte[] prikPrimeExponent2, byte[] prikCoefficient,
                           byte[] index, byte[] mac) {
		super();
		this.keytype = keytype;
		this.pkIndex = pkIndex;
		this.pkLength = pkLength;
		this.prikExponent = prikExponent;
		this.prikPrime1 = prikPrime1;
		this.prikPrime2 = prikPrime2;
		this.prikPrimeExponent1 = prikPrimeExponent1;
		this.prikPrimeExponent2 = prikPrimeExponent2;
		this.prikCoefficient = prikCoefficient;
		this.index = index;
		this.mac = mac;
	}

	// The reply carries only the result code. getResultCode returns the decoded value, which is
	// null until a reply has been decoded.
	@InstructionResponse
    public static class LoadPriKResponse extends AbstractResponse {
        //-----------------------------------
        // 应答码
        //-----------------------------------
        @InstructionField(name = "应答码", index = 0, maxLen = 2, fixedLen = 2, codec = LoadPriKResultCodeConverter.class)
        public LoadPriKResultCode resultCode;

		public LoadPriKResultCode getResultCode() {
			return resultCode;
		}		
		
        /**
         * The table has eight two-byte entries, matching fixedLen=2 on resultCode. That is one
         * entry more than the public-key reply's converter, so this reply accepts one more code.
         */
        public static class LoadPriKResultCodeConverter extends EnumConverter {
            public LoadPriKResultCodeConverter() {
                super(LoadPriKResultCode.class, new byte[][]{
                        new byte[]{0x30, 0x30},
                        new byte[]{0x30, 0x32},
                        new byte[]{0x34, 0x31},
                        new byte[]{0x34, 0x32},
                        new byte[]{0x34, 0x33},
                        new byte[]{0x34, 0x34},
                        new byte[]{0x34, 0x35},
                        new byte[]{0x34, 0x36}
                });
            }
        }
    }
    
    // The key-mode table has two one-byte entries for the fixedLen=1 field. Unlike
    // LoadPKTypeConverter it has no third entry, so only two wire values are listed here.
    public static class LoadPriKTypeConverter extends EnumConverter {
        public LoadPriKTypeConverter() {
            super(LoadPriKType.class, new byte[][]{
                    new byte[]{0x02},
                    new byte[]{0x04},
            });
        }
    }
    
}
