/*
 * Builds a card-read command for a payment terminal and decodes the terminal's reply. The
 * constructor turns the caller's module types, timeout, algorithm name and working key into
 * annotated fields, numbered by their InstructionField index rather than by declaration order.
 * createTrade supplies the Message2 that carries the command. The reply fills SwipeCardResponse,
 * whose getters reshape raw fields: the mode byte into module types or a result, the packed
 * account through AccountConverter, and the seven-character expiry-plus-service field into two
 * parts. The static algorithmMapping is shared by all instances and must hold a name before a
 * request using that name can be built.
 */
package com.newland.mpos.payswiff.me.card;

import com.newland.mpos.payswiff.message.Message2;
import com.newland.me.codec.ByteCodec;
import com.newland.mpos.payswiff.me.message.codec.BytesCodec;
import com.newland.mpos.payswiff.me.message.codec.IntCodec;
import com.newland.mpos.payswiff.me.message.codec.StringFieldCodec;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.swiper.Account;
import com.newland.mtype.module.common.swiper.SwipResultType;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.command.Trade;
import com.newland.mtypex.convert.FieldConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 读卡指令
 * 支持刷卡器、IC卡、非接IC卡
 */
@CommandEntity(code = {17, 2}, responseClass = SwipeCardRequest.SwipeCardResponse.class)
public class SwipeCardRequest extends AbstractCommand {
    public static final int DATA_WITHOUT_PADDING = 0;
    public static final int DATA_WITH_PADDING = 1;
    // The swiper, IC and contactless masks (0x01, 0x02, 0x04) are the bits the constructor ORs
    // into modelMask. The track masks share these values, so a mask's meaning depends on which
    // byte it is applied to.
    public static final int MASK_SWIPER = 0x01;
    public static final int MASK_SECONDTRACK = 0x02;
    public static final int MASK_FIRSTTRACK = 0x01;
    public static final int MASK_ICCARD = 0x02;
    public static final int MASK_THIRDTRACK = 0x04;
    public static final int MASK_NC_ICCARD = 0x04;
    // 0x12 combines the bit 0x10 with the second-track bit 0x02.
    public static final int MASK_IC_SECONDTRACK = 0x12;
    // Maps an algorithm name to the spec whose ids the constructor writes into the request. The
    // map is public, static and mutable, so every instance sees entries put into it later at
    // runtime.
    public static final Map<String, AlgorithmSpec> algorithmMapping = new HashMap<String, AlgorithmSpec>();

    static {
        // Every entry here uses the two-argument AlgorithmSpec constructor, so algorithmType stays
        // 0x00 for all of them. Several names share one encrypt id, and when a name is put twice
        // the HashMap keeps the spec put last.
        algorithmMapping.put("BY_FULLTRACK_ENCRYPT_MODEL", new AlgorithmSpec(0xFF, 0x00));
        algorithmMapping.put("BY_FUIOU_MODEL", new AlgorithmSpec(0xFF, 0x00));
        algorithmMapping.put("BY_UNIONPAY_MODEL", new AlgorithmSpec(0xFF, 0x01));
        algorithmMapping.put("BY_MINIPAY_MODEL", new AlgorithmSpec(0xFF, 0x02));
        algorithmMapping.put("BY_ICARDPAY_MODEL", new AlgorithmSpec(0xFF, 0x03));
        algorithmMapping.put("BY_ALLINPAY_MODEL", new AlgorithmSpec(0xFF, 0x04));
        algorithmMapping.put("BY_QDONE_MODEL", new AlgorithmSpec(0xFF, 0x05));
        algorithmMapping.put("BY_99BILL_MODEL", new AlgorithmSpec(0x01, 0x06));
        algorithmMapping.put("BY_CHINAUMS_BOX_MODEL", new AlgorithmSpec(0xFF, 0x07));
        algorithmMapping.put("BY_HEFU_MODEL", new AlgorithmSpec(0xFF, 0x08));
        algorithmMapping.put("BY_HANDPAY_MODEL", new AlgorithmSpec(0x02, 0x09));
        algorithmMapping.put("BY_LAKALA_KAIDIANBAO_MODEL", new AlgorithmSpec(0x02, 0x0A));
        algorithmMapping.put("BY_GUOTONGFY_MODEL", new AlgorithmSpec(0xFF, 0x0B));
        algorithmMapping.put("BY_DIANYIN_MODEL", new AlgorithmSpec(0xFF, 0x0C));
        algorithmMapping.put("BY_HANXIN_MODEL", new AlgorithmSpec(0xFF, 0x0D));
        algorithmMapping.put("BY_YIFUBAO_MODEL", new AlgorithmSpec(0xFF, 0x0E));
        algorithmMapping.put("BY_EPTOK_MODEL", new AlgorithmSpec(0x02, 0x0E));
        algorithmMapping.put("BY_SHENGJU_MODEL", new AlgorithmSpec(0xFF, 0x0F));
        algorithmMapping.put("BY_ZHONGFUTONG_MODEL", new AlgorithmSpec(0xFF, 0x10));
        algorithmMapping.put("BY_EPTOK_MODEL2", new AlgorithmSpec(0x02, 0x11));
        algorithmMapping.put("BY_TONGYIN_MODEL", new AlgorithmSpec(0xFF, 0x17));
        algorithmMapping.put("BY_ZHONGFUTONG_MODEL", new AlgorithmSpec(0xFF, 0x18));
        algorithmMapping.put("BY_NONGXIN_MODEL", new AlgorithmSpec(0xFF, 0x19));
        algorithmMapping.put("BY_MCP_MODEL", new AlgorithmSpec(0x01, 0x31));
        algorithmMapping.put("BY_MCP_MODEL", new AlgorithmSpec(0x01, 0x31));
        algorithmMapping.put("BY_DUKPT_GHL_MODEL", new AlgorithmSpec(1, 0x32));
        algorithmMapping.put("BY_POSLABS_MODEL", new AlgorithmSpec(1, 0x33));
    }

    /**
     * 读卡器模式
     */
    @InstructionField(
            name = "读卡模式",
            index = 0,
            maxLen = 1,
            minLen = 1,
            converter = ByteCodec.class
    )

    public byte modelMask = 0;

    /**
     * 超时时间
     */
    @InstructionField(
            name = "超时时间",
            index = 1,
            maxLen = 1,
            minLen = 1,
            converter = IntCodec.class
    )
    public int timeout;

    /**
     * 模式
     */
    @InstructionField(
            name = "模式",
            index = 2,
            maxLen = 1,
            minLen = 1,
            converter = ByteCodec.class
    )
    public byte readModel = 0x01 + 0x02 + 0x04;

    /**
     * 卡片内主账号信息掩码
     */
    @InstructionField(
            name = "主账号屏蔽掩码",
            index = 3,
            maxLen = 1,
            minLen = 1,
            converter = ByteCodec.class
    )
    public byte acctMask = (byte) 0xFF;

    /**
     * 加密算法标识
     */
    @InstructionField(
            name = "加密算法标识",
            index = 4,
            maxLen = 1,
            minLen = 1,
            converter = IntCodec.class
    )
    public int encryptAlgorithm;

    /**
     * 算法模式
     */
    @InstructionField(
            name = "算法模式",
            index = 6,
            maxLen = 1,
            minLen = 1,
            converter = IntCodec.class
    )
    public int algorithmType;


    /**
     * 工作密钥索引
     */
    @InstructionField(
            name = "密钥索引",
            index = 5,
            maxLen = 1,
            minLen = 1,
            converter = IntCodec.class
    )
    public int keyIndex;
    /**
     * 工作密钥
     */
    @InstructionField(
            name = "密钥",
            index = 8,
            maxLen = 24,
            converter = BytesCodec.class
    )
    public byte[] keyPayload;

    /**
     * 系统时间
     */
    @InstructionField(
            name = "系统时间",
            index = 7,
            maxLen = 6, minLen = 6,
            converter = BytesCodec.class
    )
    public byte[] systemTime;

    /**
     * 随机数
     */
    @InstructionField(
            name = "随机数(或金额)",
            index = 9,
            maxLen = 8,
            converter = BytesCodec.class
    )
    public byte[] random;

    /**
     * 流水id
     */
    @InstructionField(
            name = "平台流水号",
            index = 10,
            maxLen = 12,
            converter = BytesCodec.class
    )
    public byte[] flowId;

    /**
     * 全屏显示信息
     */
    @InstructionField(
            name = "全屏信息",
            index = 11,
            maxLen = 44,
            converter = StringFieldCodec.class
    )
    public String screenInfo;

    /**
     * 附加信息
     */
    @InstructionField(
            name = "附加信息",
            index = 12,
            maxLen = 256,
            converter = BytesCodec.class
    )
    public byte[] extInfo;

    /**
     * 构造函数
     *
     * @param moduleType    读卡模式
     * @param timeout       超时时间
     * @param acctMask      卡片内主账号信息掩码
     * @param algorithmType 加密算法标识
     * @param workingKey    工作密钥key
     * @param screenInfo    全屏显示信息
     * @param systemTime    系统时间
     * @param rand          随机数
     * @param flowId        流水id
     */
    public SwipeCardRequest(ModuleType[] moduleType, int timeout,
                            String screenInfo, byte acctMask, String algorithmType,
                            WorkingKey workingKey, byte[] systemTime, byte[] rand, byte[] flowId, byte[] extInfo) {
        // Each module type sets one bit, so requesting swiper and contactless gives 0x01 | 0x04 =
        // 0x05. An empty array leaves 0, and any other type aborts construction before the later
        // fields are set.
        for (ModuleType e : moduleType) {
            if (e == ModuleType.COMMON_SWIPER) {
                this.modelMask |= MASK_SWIPER;
            } else if (e == ModuleType.COMMON_ICCARD) {
                this.modelMask |= MASK_ICCARD;
            } else if (e == ModuleType.COMMON_RFCARD) {
                this.modelMask |= MASK_NC_ICCARD;
            } else {
                throw new IllegalArgumentException("not supported operation!");
            }
        }

        // timeout is encoded in a single byte, so values above 255 are rejected here.
        if (timeout > 0xFF) {
            throw new IllegalArgumentException("not supported timeout!" + timeout);
        }
        this.timeout = timeout;

        // Replaces the 0xFF default of the account-mask field with the caller's byte.
        this.acctMask = acctMask;

        // An unknown or null name finds no spec and fails here. For example, BY_MCP_MODEL yields
        // encryptAlgorithm 0x31 and algorithmType 0.
        AlgorithmSpec as = algorithmMapping.get(algorithmType);
        if (as == null) {
            throw new IllegalArgumentException("NOT SUPPORT THIS ALGORITHM!" + algorithmType);
        }
        // Fields 4 and 6 are filled from the same spec, while field 5, the key index, sits between
        // them in encoded order.
        this.encryptAlgorithm = AlgorithmSpec.getEncryptAlgorithm(as);
        this.algorithmType = AlgorithmSpec.getAlgorithmType(as);

        // Both branches send the key index. Only when isUsingOutWK is true are the key bytes
        // themselves put in field 8; otherwise that field gets an empty array rather than null.
        if (workingKey.isUsingOutWK()) {
            this.keyIndex = workingKey.getIndex();
            this.keyPayload = workingKey.getWk();
        } else {
            this.keyIndex = workingKey.getIndex();
            this.keyPayload = new byte[0];
        }
        // The remaining values are stored as given, with no length checks here. The annotations
        // cap them at 44 for screenInfo, 6 for systemTime, 8 for random, 12 for flowId and 256 for
        // extInfo.
        this.screenInfo = screenInfo;
        this.systemTime = systemTime;
        this.random = rand;
        this.flowId = flowId;
        this.extInfo = extInfo;
    }

    // Each call returns a new Message2, the trade in which this command is carried.
    @Override
    public Trade createTrade() {
        return new Message2();
    }


    // Filled from the terminal's reply, with fields decoded at indexes 0 to 7 by the converters
    // named in their annotations.
    @ResponseEntity
    public static final class SwipeCardResponse extends CommandResponse {
        public static final long serialVersionUID = 7980345612313197152L;
        /**
         * 开启的读卡模式
         */
        @InstructionField(
                name = "开启的读卡模式",
                index = 0,
                maxLen = 1,
                minLen = 1,
                converter = ByteCodec.class
        )
        public byte modelMask;

        /**
         * 主账号
         */
        @InstructionField(
                name = "主账号",
                index = 1,
                maxLen = 10,
                converter = AccountConverter.class
        )
        public String account;

        /**
         * 1磁道
         */
        @InstructionField(
                name = "1磁道",
                index = 2,
                maxLen = 256,
                converter = BytesCodec.class
        )
        public byte[] firstTrackData;

        /**
         * 2磁道
         */
        @InstructionField(
                name = "2磁道",
                index = 3,
                maxLen = 256,
                converter = BytesCodec.class
        )
        public byte[] secondTrackData;

        /**
         * 3磁道
         */
        @InstructionField(
                name = "3磁道",
                index = 4,
                maxLen = 256,
                converter = BytesCodec.class
        )
        public byte[] thirdTrackData;

        /**
         * 二磁的有效期+服务代码
         */
        @InstructionField(
                name = "二磁的有效期+服务代码",
                index = 5,
                maxLen = 7,
                converter = StringFieldCodec.class
        )
        public String validService;

        /**
         * ksn
         */
        @InstructionField(
                name = "ksn",
                index = 6,
                maxLen = 10,
                converter = BytesCodec.class
        )
        public byte[] ksn;


        /**
         * 附加信息
         */
        @InstructionField(
                name = "附加信息",
                index = 7,
                maxLen = 256,
                converter = BytesCodec.class
        )
        public byte[] extInfo;


        /**
         * Checks the swiper bit, then IC, then contactless, and stops at the first bit that is
         * set, so the array holds at most one type. A mask of 0x06 gives only COMMON_ICCARD, and a
         * mask with none of the three bits gives an empty array.
         */
        public ModuleType[] getModuleTypes() {
            List<ModuleType> mte = new ArrayList<ModuleType>();
            if ((modelMask & 0x01) != 0x00) {
                mte.add(ModuleType.COMMON_SWIPER);
            } else if ((modelMask & 0x02) != 0x00) {
                mte.add(ModuleType.COMMON_ICCARD);
            } else if ((modelMask & 0x04) != 0x00) {
                mte.add(ModuleType.COMMON_RFCARD);
            }
            return mte.toArray(new ModuleType[mte.size()]);
        }

        /**
         * Only a mode byte exactly equal to 0x11 reports SWIP_FAILED; any other value, 0 included,
         * reports SUCCESS.
         */
        public SwipResultType getSwipResultType() {
            if (this.modelMask == (byte) 0x11) {
                return SwipResultType.SWIP_FAILED;
            }
            return SwipResultType.SUCCESS;
        }

        /**
         * Wraps the decoded account string, which may contain '*' for masked digits, with an empty
         * second argument.
         */
        public Account getAccount() {
            return new Account(account, "");
        }

        /**
         * Returns the decoded array itself rather than a copy, so changes made by the caller alter
         * this response.
         */
        public byte[] getSecondTrackData() {
            return this.secondTrackData;
        }

        public byte[] getFirstTrackData() {
            return this.firstTrackData;
        }

        public byte[] getThirdTrackData() {
            return this.thirdTrackData;
        }

        /**
         * Accepts only a seven-character field. For "2512201" it returns "2512", the first four
         * characters; a null, empty or other-length value gives an empty string.
         */
        public String getExpiryDate() {
            if (validService == null || validService.equals("") || validService.length() != 7) {
                return "";
            }
            return validService.substring(0, 4);
        }

        /**
         * Uses the same length rule as getExpiryDate, so "2512201" yields "201", the characters
         * from index 4 on.
         */
        public String getServiceCode() {
            if (validService == null || validService.equals("") || validService.length() != 7) {
                return "";
            }
            return validService.substring(4);
        }

        /**
         * The ksn is passed back raw, up to 10 bytes per its annotation.
         */
        public byte[] getKsn() {
            return this.ksn;
        }

        public byte[] getExtInfo() {
            return extInfo;
        }

    }

    // Decodes only, so the account field can be read from a reply but can never be encoded into a
    // request.
    public static class AccountConverter implements FieldConverter {
        @Override
        public Object decode(byte[] buf, int offset, int limit)
                throws Exception {
            // Each of the limit bytes holds two digits, hence limit * 2. E digits become '*' and
            // the first F ends the number, so decoded digits 6222EE123F give 6222**123.
            String srcAccount = ISOUtils.bcd2str(buf, offset, limit * 2, false);
            String account = srcAccount.replace('E', '*');

            // An F at position 0 gives p = 0, which keeps the whole string rather than returning
            // an empty one.
            int p = account.indexOf('F');
            return p > 0 ? account.substring(0, p) : account;
        }

        @Override
        public byte[] encode(Object v) throws Exception {
            // Any attempt to encode this field throws, so this converter can appear only in
            // response entities.
            throw new UnsupportedOperationException("not supported this method!");
        }
    }

    // Pairs a support mask with the ids written into the encryptAlgorithm and algorithmType
    // fields. algorithmType defaults to 0x00 unless the three-argument constructor is used.
    public static class AlgorithmSpec {
        public int supportMask;
        public int encryptAlgorithmId;
        public int algorithmType = 0x00;

        public AlgorithmSpec(int supportMask, int encryptAlgorithmId) {
            this.supportMask = supportMask;
            this.encryptAlgorithmId = encryptAlgorithmId;
        }

        public AlgorithmSpec(int supportMask, int encryptAlgorithmId, int algorithmType) {
            this(supportMask, encryptAlgorithmId);
            this.algorithmType = algorithmType;
        }

        /**
         * These static accessors read the public fields directly. A null spec would throw
         * NullPointerException, which is why the constructor checks for null before calling them.
         */
        public static int getEncryptAlgorithm(AlgorithmSpec as) {
            return as.encryptAlgorithmId;
        }

        public static int getAlgorithmType(AlgorithmSpec as) {
            return as.algorithmType;
        }
    }

    // swiperMask and iccardMask equal MASK_SWIPER and MASK_ICCARD, and allMask sets every bit of a
    // byte.
    public static final class MaskValues {

        public static final int swiperMask = 0x01;
        public static final int iccardMask = 0x02;
        public static final int allMask = 0xFF;
    }
}
