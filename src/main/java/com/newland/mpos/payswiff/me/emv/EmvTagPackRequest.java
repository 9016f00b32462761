/*
 * Builds a device command with code 0x1C 0x08 whose single field holds an EMV transaction record,
 * packed into tag bytes by a class-wide EmvPackager. The paired response holds the returned bytes,
 * and getTransInfo unpacks them into an EmvTransInfo with that same packager. Packing happens in
 * the constructor, so a request is ready to send once it is built.
 */
package com.newland.mpos.payswiff.me.emv;

import com.newland.mpos.payswiff.me.message.codec.BytesCodec;
import com.newland.mpos.payswiff.me.model.emv.EmvTransactionRecord;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.module.common.emv.EmvPackager;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * EmvTag数据组包
 *
 * 业务功能: EmvTag数据组包
 *
 */
@CommandEntity(cmdCode = { 0x1C, 0x08 }, responseClass = EmvTagPackRequest.EmvTagPackResponse.class)
public class EmvTagPackRequest extends AbstractCommand {
    
    /**
     * emv包解析
     */
    public static final EmvPackager packager = ISOUtils.newEmvPackager();
    
    // Lets the nested response reach the one packager that every request and response of this
    // class shares.
    public static EmvPackager getPackager() {
        return packager;
    }
    
    @InstructionField(description = "标签数据", index = 0, maxLen = 1024, codec = BytesCodec.class)
    public byte[] tagData;
    
    /**
     * 交易
     * 
     * @param emvTransactionRecord
     *            交易日志
     */
    public EmvTagPackRequest(EmvTransactionRecord emvTransactionRecord) {
        // 装包解包的时候可能会有异常，这里没有捕获
        this.tagData = packager.pack(emvTransactionRecord);
    }
    
    @ResponseEntity
    public static class EmvTagPackResponse extends AbstractResponse {
        @InstructionField(description = "交易相关数据", index = 0, maxLen = 1024, codec = BytesCodec.class)
        public byte[] transData;
        
        /**
         * Passes null as the third argument to unpack, where the parseTransInfo methods elsewhere
         * in this package hand in a caller's object.
         */
        public EmvTransInfo getTransInfo() {
            // 装包解包的时候可能会有异常，这里没有捕获
            return getPackager().unpack(transData, EmvTransInfo.class, null);
        }
    }
}
