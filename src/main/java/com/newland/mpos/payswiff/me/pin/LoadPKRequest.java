/*
 * Describes the request for device instruction {0x1a, 0x18}, which loads a public key, together
 * with its reply. Each public field carries an annotation giving its position, length limits and
 * codec, so indexes 0 to 6 set the body order: key mode, key index, length text, modulus,
 * exponent, master key index and a reserved MAC. The @Instruction annotation ties the request to
 * LoadPKResponse. That reply holds one two-byte result code, which its nested converter turns into
 * a LoadPKResultCode. The constructor only stores its arguments and checks none of the maxLen or
 * fixedLen limits.
 */
package com.newland.mpos.payswiff.me.pin;

import com.newland.mpos.payswiff.me.message.codec.BytesCodec;
import com.newland.mpos.payswiff.me.message.codec.IntCodec;
import com.newland.mpos.payswiff.me.message.codec.StringFieldType;
import com.newland.mtype.module.common.pin.LoadPKResultCode;
import com.newland.mtype.module.common.pin.LoadPKType;
import com.newland.mtypex.convert.EnumConverter;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.message.Instruction;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.instruction.InstructionResponse;
import com.newland.mtypex.request.SimpleRequest;

/**
 * The code pair names the instruction, and responseClass tells the framework which nested class
 * decodes the reply.
 */
@Instruction(code = {0x1a, 0x18}, responseClass = LoadPKRequest.LoadPKResponse.class)
public class LoadPKRequest extends SimpleRequest {

    //-----------------------------------
    // key模式
    //-----------------------------------
    @InstructionField(name = "Key模式", index = 0,maxLen=1,fixedLen=1, codec = LoadPKTypeConverter.class)
    public LoadPKType keytype;
    //-----------------------------------
    // 公钥索引
    //-----------------------------------
    @InstructionField(name = "公钥索引", index = 1,maxLen=1,fixedLen=1, codec = IntCodec.class)
    public int pkIndex;
    //-----------------------------------
    // 公钥长度
    //-----------------------------------
    @InstructionField(name = "公钥长度", index = 2,maxLen=2,fixedLen=2, codec = StringFieldType.class)
    public String pkLength;

    //-----------------------------------
    // 公钥的Module
    //-----------------------------------
    @InstructionField(name = "公钥的Module", index = 3,maxLen=1024, codec = BytesCodec.class)
    public byte[] pkModule;
    //-----------------------------------
    // 公钥的Exponent
    //-----------------------------------
    @InstructionField(name = "公钥的Exponent", index = 4,maxLen=1024, codec = BytesCodec.class)
    public byte[] pkExponent;

    //-----------------------------------
    // 主密钥索引
    //-----------------------------------
    @InstructionField(name = "主密钥索引", index = 5,maxLen=1, codec = BytesCodec.class)
    public byte[] index;
    //-----------------------------------
    // MAC(预留
    //-----------------------------------
    @InstructionField(name = "MAC(预留)", index = 6,maxLen=8, codec = BytesCodec.class)
    public byte[] mac;
    
	// Each argument is stored as given, with no null or length checks. pkLength is text whose
	// field has fixedLen=2. pkModule and pkExponent allow up to 1024 bytes each, index up to 1
	// byte and mac up to 8.
	public LoadPKRequest(LoadPKType keytype, int pkIndex, String pkLength,
                         byte[] pkModule, byte[] pkExponent, byte[] index, byte[] mac) {
		super();
		this.keytype = keytype;
		this.pkIndex = pkIndex;
		this.pkLength = pkLength;
		this.pkModule = pkModule;
		this.pkExponent = pkExponent;
		this.index = index;
		this.mac = mac;
	}

	// The reply has one field. resultCode stays null until a reply has been decoded into it, and
	// getResultCode returns it unchanged.
	@InstructionResponse
    public static class LoadPKResponse extends AbstractResponse {
        //-----------------------------------
        // 应答码
        //-----------------------------------
        @InstructionField(name = "应答码", index = 0, maxLen = 2, fixedLen = 2, codec = LoadPKResultCodeConverter.class)
        public LoadPKResultCode resultCode;

		public LoadPKResultCode getResultCode() {
			return resultCode;
		}		
		
        /**
         * The converter passes the enum class along with a table of seven entries. Each entry is
         * two bytes, which matches the fixedLen=2 of the result-code field.
         */
        public static class LoadPKResultCodeConverter extends EnumConverter {
            public LoadPKResultCodeConverter() {
                super(LoadPKResultCode.class, new byte[][]{
                        new byte[]{0x30, 0x30},
                        new byte[]{0x30, 0x32},
                        new byte[]{0x34, 0x31},
                        new byte[]{0x34, 0x32},
                        new byte[]{0x34, 0x33},
                        new byte[]{0x34, 0x34},
                        new byte[]{0x34, 0x35},
                });
            }
        }
    }
    
    // This converter for the key-mode field has three one-byte entries, matching fixedLen=1.
    // LoadPriKTypeConverter in the private-key request has the first two of these entries but not
    // the third.
    public static class LoadPKTypeConverter extends EnumConverter {
        public LoadPKTypeConverter() {
            super(LoadPKType.class, new byte[][]{
                    new byte[]{0x02},
                    new byte[]{0x04},
                    new byte[]{(byte) 0xFF}
            });
        }
    }
    
}
