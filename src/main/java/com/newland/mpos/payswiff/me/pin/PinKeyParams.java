/*
 * Builds the instruction {26, 27} that sends key material, a random value, a platform serial
 * number and signature key elements with a timeout, and receives an electronic signature result.
 * Fields are encoded in index order: key type as one byte through PinManageTypeCodec, algorithm
 * and key index as one byte each, the key up to 24 bytes, then fixed 8-, 12- and 8-byte arrays and
 * a two-byte timeout. SignResult decodes a two-byte answer code followed by up to 2048 bytes of
 * signature data.
 */
package com.newland.mpos.payswiff.me.pin;

import com.newland.me.codec.ByteCodec;
import com.newland.mpos.payswiff.me.message.codec.BytesCodec;
import com.newland.mpos.payswiff.me.message.codec.IntCodec;
import com.newland.mpos.payswiff.me.message.codec.ShortCodec;
import com.newland.mpos.payswiff.me.message.codec.TimeoutCodec;
import com.newland.mtype.module.common.pin.PinManageType;
import com.newland.mtype.module.common.pin.Timeout;
import com.newland.mtypex.codec.EnumMappingCodec;
import com.newland.mtypex.instruction.AbstractInstruction;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.InstructionCode;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

@InstructionCode(code = {26, 27}, response = PinKeyParams.SignResult.class)
public class PinKeyParams extends AbstractInstruction {
    // 密钥类型,参照 PinManageType ,默认为  PinManageType.MKSK
    @InstructionField(description = "密钥类型", index = 0, maxLen = 1, minLen = 1, codec = PinManageTypeCodec.class)
    public PinManageType pinManageType = PinManageType.MKSK;
    // 加密算法标识，默认为 -1
    @InstructionField(description = "加密算法标识", index = 1, maxLen = 1, minLen = 1, codec = ByteCodec.class)
    public byte encryptAlgorithm = -1;
    // 密钥索引
    @InstructionField(description = "密钥索引", index = 2, maxLen = 1, minLen = 1, codec = IntCodec.class)
    public int keyIndex;
    // 密钥，最长24字节
    @InstructionField(description = "密钥", index = 3, maxLen = 24, codec = BytesCodec.class)
    public byte[] key;

    // 随机数
    @InstructionField(description = "随机数", index = 4, maxLen = 8, minLen = 8, codec = BytesCodec.class)
    public byte[] random;
    // 平台流水号
    @InstructionField(description = "平台流水号", index = 5, maxLen = 12, minLen = 12, codec = BytesCodec.class)
    public byte[] flowId;

    // 签名关键要素
    @InstructionField(description = "签名关键要素", index = 6, maxLen = 8, minLen = 8, codec = BytesCodec.class)
    public byte[] keyElements;
    // 超时时间
    @InstructionField(description = "超时时间", index = 7, maxLen = 2, minLen = 2, codec = TimeoutCodec.class)
    public Timeout timeout;

    // The only constructor overwrites every field, so the MKSK and -1 defaults are always replaced
    // by the arguments; random, flowId and keyElements must be exactly 8, 12 and 8 bytes long to
    // fit their fixed-length fields.
    public PinKeyParams(PinManageType pinManageType, byte encryptAlgorithm, int keyIndex, byte[] key, byte[] random, byte[] flowId, byte[] keyElements, Timeout timeout) {
        this.pinManageType = pinManageType;
        this.encryptAlgorithm = encryptAlgorithm;
        this.keyIndex = keyIndex;
        this.key = key;
        this.random = random;
        this.flowId = flowId;
        this.keyElements = keyElements;
        this.timeout = timeout;
    }

    @ResponseEntity
    public static class SignResult extends AbstractResponse {
        // 电子签名结果应答码
        @InstructionField(description = "电子签名结果应答码", index = 0, maxLen = 2, minLen = 2, codec = ShortCodec.class)
        public int answerCode;

        // 签名数据
        @InstructionField(description = "签名数据", index = 1, maxLen = 2048, codec = BytesCodec.class)
        public byte[] signature;

        public byte[] getSignature() {
            return signature;
        }

        public int getAnswerCode() {
            return answerCode;
        }
    }

    // 密钥类型与其单字节编码 0、1、2 的对应
    public static class PinManageTypeCodec extends EnumMappingCodec {
        public PinManageTypeCodec() {
            // Each mapped code is a single byte, matching the one-byte width of the pinManageType
            // field.
            super(PinManageType.class, new byte[][]{{0}, {1}, {2}});
        }
    }
}
