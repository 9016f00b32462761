/*
 * Sends caller-built negotiation bytes under command 0x1C 0x09 and hands back the reply bytes
 * unchanged through getData; neither side parses or checks the content.
 */
package com.newland.mpos.payswiff.me.emv;

import com.newland.mpos.payswiff.me.message.codec.BytesCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * 功能函数组协商指令
 *
 * 业务功能: 功能函数组协商指令
 *
 */
@CommandEntity(cmdCode = { 0x1C, 0x09 }, responseClass = NegotiationRequest.NegotiationResponse.class)
public class NegotiationRequest extends AbstractCommand {
    
    @InstructionField(description = "协商数据", index = 0, maxLen = 1024, codec = BytesCodec.class)
    public byte[] data;
    
    /**
     * Negotiation
     * @param data data
     */
    public NegotiationRequest(byte[] data) {
        // Kept by reference with no length check here; the field allows up to 1024 bytes.
        this.data = data;
    }
    
    /**
     * NegotiationResponse
     */
    @ResponseEntity
    public static class NegotiationResponse extends AbstractResponse {
        
        @InstructionField(description = "返回数据", index = 0, maxLen = 1024, codec = BytesCodec.class)
        public byte[] data;
        
        /**
         * get Response data
         * @return data
         */
        public byte[] getData() {
            // Returns the decoded array itself, not a copy, so a caller that changes it also
            // changes this response.
            return data;
        }
    }
}
