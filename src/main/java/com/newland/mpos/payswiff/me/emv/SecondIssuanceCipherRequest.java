/*
 * Builds an encrypted second-issuance command with code 0x2C 0x06 from issuer response data and a
 * PBOCEncryConfig. The constructor collects the issuer values that are present into a TLV package,
 * always adds the config's plain tag under 0xDF35, and packs the result into transData. It then
 * copies the cipher tag, key index, random value and key payload from the config, and takes the
 * algorithm, mode and public key index from the AlgorithmTable entry. The response decodes the
 * returned bytes into a caller-supplied EmvTransInfo with the class-wide packager.
 */
package com.newland.mpos.payswiff.me.emv;

import android.util.Log;

import com.newland.mpos.payswiff.me.message.codec.BytesCodec;
import com.newland.mpos.payswiff.me.message.codec.IntCodec;
import com.newland.mpos.payswiff.me.cmd.crypto.AlgorithmTable;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.PBOCEncryConfig;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.module.common.emv.EmvPackager;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

import java.io.UnsupportedEncodingException;

/**
 * 二次互联密文
 *
 * 业务功能: 二次互联密文
 *
 */
@CommandEntity(cmdCode = { 0x2C, 0x06 }, responseClass = SecondIssuanceCipherRequest.SecondIssuanceCipherResponse.class)
public class SecondIssuanceCipherRequest extends AbstractCommand {
    
    /**
     * emv包解析
     */
    public static EmvPackager packager = ISOUtils.newEmvPackager();
    
    // Only the response uses the packager here, because the request side builds transData with a
    // TLVPackage instead.
    public static EmvPackager getPackager() {
        return packager;
    }
    
    // Filled from a TLV package built by hand rather than by packager.pack, so its tags are
    // exactly the appends made in the constructor.
    @InstructionField(description = "交易相关数据", index = 0, maxLen = 1024, codec = BytesCodec.class)
    public byte[] transData;
    
    @InstructionField(description = "密文tag标签", index = 1, maxLen = 512, codec = BytesCodec.class)
    public byte[] cipherTag;
    
    // Encoded as one fixed byte; indexes in this class run from 0 to 7 and are declared out of
    // source order.
    @InstructionField(description = "加密算法标识", index = 3, maxLen = 1, fixLen = 1, codec = IntCodec.class)
    public int encryptAlgorithm;
    
    @InstructionField(description = "密钥索引", index = 4, maxLen = 1, fixLen = 1, codec = IntCodec.class)
    public int keyIndex;
    
    /**
     * 算法模式 1 byte
     */
    @InstructionField(description = "算法模式", index = 7, maxLen = 1, fixLen = 1, codec = IntCodec.class)
    public int encryptModel;
    
    /**
     * 公钥索引
     */
    @InstructionField(description = "公钥索引", index = 2, maxLen = 1, fixLen = 1, codec = IntCodec.class)
    public int publicKeyIndex;
    
    @InstructionField(description = "随机数(或金额)", index = 6, maxLen = 8, fixLen = 8, codec = BytesCodec.class)
    public byte[] random;
    
    // Variable length up to 24 bytes, taken straight from the config with no length check in the
    // constructor.
    @InstructionField(description = "密钥", index = 5, maxLen = 24, codec = BytesCodec.class)
    public byte[] keyPayload;
    
    /**
     * 交易
     * @param secondIssuanceRequest
     *            二次交易对象
     * @param pbocEncryConfig
     *            国密配置
     */
    public SecondIssuanceCipherRequest(SecondIssuanceRequest secondIssuanceRequest, PBOCEncryConfig pbocEncryConfig) {
        // Each optional issuer value is appended only when non-null, so an absent value leaves its
        // tag out instead of sending it empty. For example, with only an authorisation code and
        // authentication data set, transData holds 8A, 91 and DF35 in that order.
        TLVPackage tlvProcessor = ISOUtils.newTlvPackage();
        // tag_8A 授权响应码
        if (secondIssuanceRequest.getAuthorisationResponseCode() != null) {
            try {
                // The code string is encoded as GBK bytes; if that charset is unsupported, the
                // exception is only printed, tag 8A is dropped and construction goes on.
                tlvProcessor.append(0x8A, secondIssuanceRequest.getAuthorisationResponseCode().getBytes("GBK"));
            }
            catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // tag_71 发卡脚本模板1
        if (secondIssuanceRequest.getIssuerScriptTemplate1() != null) {
            tlvProcessor.append(0x71, secondIssuanceRequest.getIssuerScriptTemplate1());
        }
        // tag_72 发卡脚本模板2
        if (secondIssuanceRequest.getIssuerScriptTemplate2() != null) {
            tlvProcessor.append(0x72, secondIssuanceRequest.getIssuerScriptTemplate2());
        }
        // tag_91 发卡方认证数据
        if (secondIssuanceRequest.getIssuerAuthenticationData() != null) {
            tlvProcessor.append(0x91, secondIssuanceRequest.getIssuerAuthenticationData());
        }
        
        // Appended unconditionally and last, so it always follows whichever issuer tags were
        // added.
        tlvProcessor.append(0xDF35, pbocEncryConfig.getPlainTag());
        // pack is called once after all the appends, so an append placed after this line would
        // never reach transData.
        this.transData = tlvProcessor.pack();
        this.cipherTag = ISOUtils.hex2byte(pbocEncryConfig.getCipherTag());
        this.keyIndex = pbocEncryConfig.getKeyIndex();
        
        this.random = pbocEncryConfig.getRandom();
        this.keyPayload = pbocEncryConfig.getKeyPayload();
        
        // Keyed by the config's algorithm identifier; an identifier with no SPECS entry stops
        // construction at the check below.
        AlgorithmTable.AlgorithmSpec algorithmSpec = AlgorithmTable.SPECS.get(pbocEncryConfig.getEncryptAlgorithm());
        if (null == algorithmSpec) {
            Log.e("CmdExecuteStandardProcess2", "Not support this track algorithm : "
                + pbocEncryConfig.getEncryptAlgorithm());
            // The request is discarded here even though transData and the values copied from the
            // config are already set.
            throw new IllegalArgumentException("Not support this track algorithm : "
                + pbocEncryConfig.getEncryptAlgorithm());
        }
        // This line runs only when the lookup above found a spec.
        this.encryptAlgorithm = algorithmSpec.algorithm;
        this.encryptModel = algorithmSpec.mode;
        this.publicKeyIndex = algorithmSpec.publicKeyIndex;
    }
    
    @ResponseEntity
    public static final class SecondIssuanceCipherResponse extends AbstractResponse {
        
        @InstructionField(description = "交易相关数据", index = 0, maxLen = 1024, codec = BytesCodec.class)
        public byte[] transData;
        
        /**
         * The caller's object goes to unpack as the third argument, where the getTransInfo methods
         * in this package pass null.
         */
        public EmvTransInfo parseTransInfo(EmvTransInfo emvTransInfo) {
            // 装包解包的时候可能会有异常，这里没有捕获
            return getPackager().unpack(transData, EmvTransInfo.class, emvTransInfo);
        }
    }
}
