/*
 * Issues a public key management command with code 0x1C 0x01, made of a one-byte operation code
 * followed by a byte payload. The three constants are the codes for clearing all keys, adding one
 * and deleting one. The constructor stores whatever code and payload it is given, and the response
 * has no fields.
 */
package com.newland.mpos.payswiff.me.emv;

import com.newland.mpos.payswiff.me.message.codec.BytesCodec;
import com.newland.mpos.payswiff.me.message.codec.IntCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * 公钥操作指令
 *
 * 业务功能: 公钥操作指令
 *
 */
@CommandEntity(cmdCode = { 0x1C, 0x01 }, responseClass = PublicKeyOperationRequest.PublicKeyOperationResponse.class)
public class PublicKeyOperationRequest extends AbstractCommand {
    
    /**
     * 清除所有公钥
     */
    public static final int OPERATECODE_CLEARALL = 0x01;
    
    /**
     * 增加公钥
     */
    public static final int OPERATECODE_ADDAPK = 0x02;
    
    /**
     * 删除公钥
     */
    public static final int OPERATECODE_DELAPK = 0x03;
    
    // Not checked against the constants, so any int passed to the constructor is encoded into this
    // single byte.
    @InstructionField(description = "操作码", index = 0, maxLen = 1, fixLen = 1, codec = IntCodec.class)
    public int operateCode;
    
    @InstructionField(description = "参数", index = 1, maxLen = 1024, codec = BytesCodec.class)
    public byte[] pkPayload;
    
    /**
     * 公钥操作指令
     * @param operateCode
     *            操作码
     * @param publicKeyPayload
     *            公钥参数
     */
    public PublicKeyOperationRequest(int operateCode, byte[] publicKeyPayload) {
        this.operateCode = operateCode;
        // The payload array is kept by reference, without a copy or a length check.
        this.pkPayload = publicKeyPayload;
    }
    
    /**
     * PublicKeyOperationResponse
     */
    @ResponseEntity
    public static final class PublicKeyOperationResponse extends AbstractResponse {
        
    }
}
