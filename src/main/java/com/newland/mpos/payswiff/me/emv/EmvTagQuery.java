/*
 * Sends a list of EMV tags, as raw bytes, under command code 0x1C 0x04 and reads back one field of
 * tag data. The response decodes that field with the class-wide packager in one of two ways.
 * getCardInfo builds an EmvCardInfo. parseTransInfo builds an EmvTransInfo and passes a
 * caller-supplied object along to unpack.
 */
package com.newland.mpos.payswiff.me.emv;

import com.newland.mpos.payswiff.me.message.codec.BytesCodec;
import com.newland.mtype.module.common.emv.EmvCardInfo;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.module.common.emv.EmvPackager;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * Emv标签数据查询
 *
 * 业务功能: Emv标签数据查询
 *
 */
@CommandEntity(cmdCode = { 0x1C, 0x04 }, responseClass = EmvTagQuery.EmvTagQueryResponse.class)
public class EmvTagQuery extends AbstractCommand {
    
    
    /**
     * emv包解析
     */
    public static EmvPackager emvpackager = ISOUtils.newEmvPackager();
    
    // emvpackager is not final, so reassigning it changes the packager that every later response
    // of this class decodes with.
    public static EmvPackager getPackager() {
        return emvpackager;
    }
    
    @InstructionField(description = "交易相关标签列表对象", index = 0, maxLen = 1024, codec = BytesCodec.class)
    public byte[] transTags;
    
    /**
     * tagquery
     * @param transTags tagQuery
     */
    public EmvTagQuery(byte[] transTags) {
        // The array is stored as given, not copied, so changes the caller makes to it before
        // encoding are seen when the field is encoded.
        this.transTags = transTags;
    }
    
    /**
     * EmvTagQueryResponse
     */
    @ResponseEntity
    public static final class EmvTagQueryResponse extends AbstractResponse {
        @InstructionField(description = "交易相关数据", index = 0, maxLen = 1024, codec = BytesCodec.class)
        public byte[] transData;
        
        public EmvCardInfo getCardInfo(){
            // Reads the same transData bytes as parseTransInfo; the two differ only in the target
            // type and in the third argument passed to unpack.
            return getPackager().unpack(transData, EmvCardInfo.class, null);
        }
        
        public EmvTransInfo parseTransInfo(EmvTransInfo emvTransInfo) {
            return getPackager().unpack(transData, EmvTransInfo.class, emvTransInfo);
        }
    }
}
