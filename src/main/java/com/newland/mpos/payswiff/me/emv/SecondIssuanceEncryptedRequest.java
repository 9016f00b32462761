/*
 * Builds an encrypted second-issuance command with code 0x1C 0x06 from issuer response data and a
 * PBOCEncryConfig, filling the same fields, in the same way, as SecondIssuanceCipherRequest. The
 * constructor first assembles the present issuer tags and the config's plain tag into one TLV
 * package and packs it into transData. It then copies the key material from the config and
 * resolves the algorithm fields through AlgorithmTable. The response unpacks its bytes into a
 * caller-supplied EmvTransInfo with the class-wide packager.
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
 * 二次请求密文
 *
 * 业务功能: 二次请求
 *
 */
@CommandEntity(cmdCode = { 0x1C, 0x06 }, responseClass = SecondIssuanceEncryptedRequest.SecondIssuanceEncryptedResponse.class)
public class SecondIssuanceEncryptedRequest extends AbstractCommand {
    
    /**
     * emv包解析
     */
    public static EmvPackager packager = ISOUtils.newEmvPackager();
    
    // Not final, so reassigning packager changes how every later response of this class is
    // decoded; the request never uses it.
    public static EmvPackager getPackager() {
        return packager;
    }
    
    // Carries the bytes from tlvProcessor.pack(), up to 1024 bytes, holding only the tags appended
    // in the constructor.
    @InstructionField(description = "交易相关数据", index = 0, maxLen = 1024, codec = BytesCodec.class)
    public byte[] transData;
    
    @InstructionField(description = "密文tag标签", index = 1, maxLen = 512, codec = BytesCodec.class)
    public byte[] cipherTag;
    
    // Set from the AlgorithmTable entry, not from the config, together with encryptModel and
    // publicKeyIndex.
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
    
    /**
     * 随机数(或金额) 8 Byte
     */
    @InstructionField(description = "随机数(或金额)", index = 6, maxLen = 8, fixLen = 8, codec = BytesCodec.class)
    public byte[] random;
    
    // Field index 5; indexes run from 0 to 7 here but appear out of source order, so check them
    // when adding a field.
    @InstructionField(description = "密钥", index = 5, maxLen = 24, codec = BytesCodec.class)
    public byte[] keyPayload;
    
    /**
     * 交易
     * @param secondIssuanceRequest
     *            二次交易对象
     * @param pbocEncryConfig
     *            国密配置
     */
    public SecondIssuanceEncryptedRequest(SecondIssuanceRequest secondIssuanceRequest,
        PBOCEncryConfig pbocEncryConfig) {
        // Issuer values are added only when non-null. For example, if only the two script
        // templates are set, transData holds 71, 72 and then DF35.
        TLVPackage tlvProcessor = ISOUtils.newTlvPackage();
        // tag_8A 授权响应码
        if (secondIssuanceRequest.getAuthorisationResponseCode() != null) {
            try {
                // An unsupported GBK charset is only printed, which silently leaves tag 8A out
                // while the rest of the request is still built.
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
        
        // Added whether or not any issuer tag was, so transData is never an empty package; it
        // always ends with this tag.
        tlvProcessor.append(0xDF35, pbocEncryConfig.getPlainTag());
        // All appends must come before this single pack call for their tags to be sent.
        this.transData = tlvProcessor.pack();
        this.cipherTag = ISOUtils.hex2byte(pbocEncryConfig.getCipherTag());
        this.keyIndex = pbocEncryConfig.getKeyIndex();
        
        this.random = pbocEncryConfig.getRandom();
        this.keyPayload = pbocEncryConfig.getKeyPayload();
        
        // The config's algorithm identifier must be a key in SPECS, or the check below throws.
        AlgorithmTable.AlgorithmSpec algorithmSpec = AlgorithmTable.SPECS.get(pbocEncryConfig.getEncryptAlgorithm());
        if (null == algorithmSpec) {
            Log.e("CmdExecuteStandardProcess2", "Not support this track algorithm : "
                + pbocEncryConfig.getEncryptAlgorithm());
            // Construction fails here after transData and the copied config values are already
            // set, so no partly built request is handed back.
            throw new IllegalArgumentException("Not support this track algorithm : "
                + pbocEncryConfig.getEncryptAlgorithm());
        }
        // This line runs only when the lookup above found an entry.
        this.encryptAlgorithm = algorithmSpec.algorithm;
        this.encryptModel = algorithmSpec.mode;
        this.publicKeyIndex = algorithmSpec.publicKeyIndex;
    }
    
    @ResponseEntity
    public static final class SecondIssuanceEncryptedResponse extends AbstractResponse {
        
        @InstructionField(description = "交易相关数据", index = 0, maxLen = 1024, codec = BytesCodec.class)
        public byte[] transData;
        
        /**
         * Unlike the getTransInfo methods in this package, this passes the caller's EmvTransInfo
         * to unpack instead of null.
         */
        public EmvTransInfo parseTransInfo(EmvTransInfo emvTransInfo) {
            // 装包解包的时候可能会有异常，这里没有捕获
            return getPackager().unpack(transData, EmvTransInfo.class, emvTransInfo);
        }
    }
}
