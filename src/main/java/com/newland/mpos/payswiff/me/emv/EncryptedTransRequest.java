/*
 * Builds an encrypted EMV transaction command with code 0x1C 0x08 from a transaction record and a
 * PBOCEncryConfig. The constructor first stores the config's plain-tag string on the record as
 * BCD, then packs the record into transData. Next it copies the cipher tag, key index, random
 * value and key payload from the config. Last, it looks up the algorithm identifier in
 * AlgorithmTable to fill the algorithm, mode and public key index. The response unpacks the
 * returned bytes into an EmvTransInfo with the class-wide packager.
 */
package com.newland.mpos.payswiff.me.emv;

import android.util.Log;

import com.newland.mpos.payswiff.me.message.codec.BytesCodec;
import com.newland.mpos.payswiff.me.message.codec.IntCodec;
import com.newland.mpos.payswiff.me.cmd.crypto.AlgorithmTable;
import com.newland.mpos.payswiff.me.model.emv.EmvTransactionRecord;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.PBOCEncryConfig;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.module.common.emv.EmvPackager;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * EMV加密方式交易流程
 *
 * 业务功能: EMV国密交易前处理
 *
 */
@CommandEntity(cmdCode = { 0x1C, 0x08 }, responseClass = EncryptedTransRequest.EncryptedTransResponse.class)
public class EncryptedTransRequest extends AbstractCommand {
    
    /**
     * emv包解析
     */
    public static final EmvPackager packager = ISOUtils.newEmvPackager();
    
    public static EmvPackager getPackager() {
        return packager;
    }
    
    // Field indexes in this class run from 0 to 7 but are declared out of order, so check the
    // index values, not the source position, when adding or moving a field.
    @InstructionField(description = "交易相关数据", index = 0, maxLen = 1024, codec = BytesCodec.class)
    public byte[] transData;
    
    @InstructionField(description = "密文tag标签", index = 1, maxLen = 512, codec = BytesCodec.class)
    public byte[] cipherTag;
    
    // Not copied from the config directly: the constructor takes it from the AlgorithmTable entry,
    // as it does encryptModel and publicKeyIndex.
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
    
    // Variable length up to 24 bytes, unlike random, which is declared fixed at 8.
    @InstructionField(description = "密钥", index = 5, maxLen = 24, codec = BytesCodec.class)
    public byte[] keyPayload;
    
    /**
     * 交易
     * @param emvTransactionRecord
     *            交易日志
     * @param pbocEncryConfig
     *            国密配置
     */
    public EncryptedTransRequest(EmvTransactionRecord emvTransactionRecord,
        PBOCEncryConfig pbocEncryConfig) {
        // 明文标签转为BCD
        byte[] bcd = ISOUtils.str2bcd(pbocEncryConfig.getPlainTag(), true);
        // This must run before pack, because the BCD plain tags set on the record are part of what
        // goes into transData; the record passed in keeps these tags after the constructor
        // returns.
        emvTransactionRecord.setPlainTags(bcd);
        // 装包解包的时候可能会有异常，这里没有捕获
        this.transData = packager.pack(emvTransactionRecord);
        // The config holds the cipher tag as a hex string, and hex2byte turns it into the raw
        // bytes sent in field 1.
        this.cipherTag = ISOUtils.hex2byte(pbocEncryConfig.getCipherTag());
        this.keyIndex = pbocEncryConfig.getKeyIndex();
        
        this.random = pbocEncryConfig.getRandom();
        this.keyPayload = pbocEncryConfig.getKeyPayload();
        
        // The lookup is keyed by the config's algorithm identifier, and any identifier without an
        // entry in SPECS ends construction here.
        AlgorithmTable.AlgorithmSpec algorithmSpec = AlgorithmTable.SPECS.get(pbocEncryConfig.getEncryptAlgorithm());
        if (null == algorithmSpec) {
            Log.e("CmdExecuteStandardProcess2", "Not support this track algorithm : "
                + pbocEncryConfig.getEncryptAlgorithm());
            // Throwing here means the half-filled object is never returned, even though transData
            // and the config copies are already set, and the caller's record still keeps the plain
            // tags set above.
            throw new IllegalArgumentException("Not support this track algorithm : "
                + pbocEncryConfig.getEncryptAlgorithm());
        }
        
        // This line runs only when the lookup above found a spec.
        this.encryptAlgorithm = algorithmSpec.algorithm;
        this.encryptModel = algorithmSpec.mode;
        this.publicKeyIndex = algorithmSpec.publicKeyIndex;
    }
    
    @ResponseEntity
    public static class EncryptedTransResponse extends AbstractResponse {
        @InstructionField(description = "交易相关数据", index = 0, maxLen = 1024, codec = BytesCodec.class)
        public byte[] transData;
        
        public EmvTransInfo getTransInfo() {
            // 装包解包的时候可能会有异常，这里没有捕获
            return getPackager().unpack(transData, EmvTransInfo.class, null);
        }
    }
}
