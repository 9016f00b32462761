/*
 * Sends second-issuance data unencrypted under command code 0x1C 0x06, the same code
 * SecondIssuanceEncryptedRequest declares. The constructor packs the SecondIssuanceRequest with
 * the class-wide EmvPackager. The response unpacks the returned bytes into an EmvTransInfo,
 * passing the caller's object to unpack. No TLV package or algorithm lookup is involved, unlike
 * the encrypted variants.
 */
package com.newland.mpos.payswiff.me.emv;

import com.newland.mpos.payswiff.me.message.codec.BytesCodec;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.module.common.emv.EmvPackager;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

@CommandEntity(cmdCode = { 0x1C, 0x06 }, responseClass = SecondIssuanceTransRequest.SecondIssuanceTransResponse.class)
public class SecondIssuanceTransRequest extends AbstractCommand {
    
    /**
     * emv包解析
     */
    public static EmvPackager packager = ISOUtils.newEmvPackager();
    
    // packager is not final, so reassigning it changes the packager used by this constructor and
    // by later responses alike.
    public static EmvPackager getPackager() {
        return packager;
    }
    
    @InstructionField(description = "交易相关数据", index = 0, maxLen = 1024, codec = BytesCodec.class)
    public byte[] transData;
    
    /**
     * 交易
     * 
     * @param secondIssuanceRequest
     *            二次交易对象
     */
    public SecondIssuanceTransRequest(SecondIssuanceRequest secondIssuanceRequest) {
        // 装包解包的时候可能会有异常，这里没有捕获
        this.transData = packager.pack(secondIssuanceRequest);
    }
    
    @ResponseEntity
    public static final class SecondIssuanceTransResponse extends AbstractResponse {
        
        @InstructionField(description = "交易相关数据", index = 0, maxLen = 1024, codec = BytesCodec.class)
        public byte[] transData;
        
        /**
         * Passes the caller's EmvTransInfo into unpack rather than null, and decodes with the same
         * packager that the constructor packs with.
         */
        public EmvTransInfo parseTransInfo(EmvTransInfo emvTransInfo) {
            // 装包解包的时候可能会有异常，这里没有捕获
            return getPackager().unpack(transData, EmvTransInfo.class, emvTransInfo);
        }
    }
}
