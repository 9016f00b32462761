/*
 * Builds the card-read request with code 0x11 0x02 and decodes its reply. The constructor folds
 * the requested reader types into a bit mask and checks the timeout. It then looks the named
 * algorithm up in algorithmMapping to fill the algorithm fields, takes the key index (and, when an
 * outside working key is used, its key bytes) and stores the remaining arguments. The annotated
 * fields are encoded in index order, and createMessage supplies a TradeRequest as the message for
 * this composite command. SwipeResponse exposes the decoded reply, and AccountDecoder turns its
 * account field into text.
 */
package com.newland.trade.message.swipe;

import com.newland.device.codec.ByteArraySerializer;
import com.newland.me.codec.ByteCodec;
import com.newland.device.codec.IntegerSerializer;
import com.newland.me.codec.StringCodec;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.swiper.Account;
import com.newland.mtype.module.common.swiper.SwipResultType;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.codec.FieldCodec;
import com.newland.mtypex.command.CompositeCommand;
import com.newland.mtypex.message.Command;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.message.DeviceMessage;
import com.newland.mtypex.message.MessageField;
import com.newland.mtypex.message.ResponseMessage;
import com.newland.trade.message.TradeRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 读卡请求。
 *
 */
@Command(code = { 0x11, 0x02 }, responseClass = SwipeRequest.SwipeResponse.class)
public class SwipeRequest extends CompositeCommand {

	// This is a bit set of reader types that the constructor builds up from MASK_SWIPER,
	// MASK_SECONDTRACK and MASK_THIRDTRACK; starting from 0 means only the requested bits end up
	// set.
	@MessageField(description = "读卡模式", index = 0, maxLength = 1, fixedLength = 1, codec = ByteCodec.class)
	public byte modelMask = 0;

	// In this class only MASK_SWIPER, MASK_SECONDTRACK and MASK_THIRDTRACK are read, as bits 1, 2
	// and 4, both when building the request and when reading the reply's mask.
	public static final int MASK_SWIPER = 1;
	public static final int MASK_SECONDTRACK = 2;
	public static final int MASK_THIRDTRACK = 4;
	public static final int MASK_FIRSTTRACK = 1;
	public static final int MASK_ICCARD = 2;
	public static final int MASK_NC_ICCARD = 4;
	public static final int MASK_IC_SECONDTRACK = 18;

	// The timeout is one byte on the wire, which is why the constructor rejects values above 255.
	@MessageField(description = "超时时间", index = 1, maxLength = 1, fixedLength = 1, codec = IntegerSerializer.class)
	public int timeout;

	// The constructor never changes this default of 7, so 7 is sent unless a caller sets the
	// public field directly.
	@MessageField(description = "模式", index = 2, maxLength = 1, fixedLength = 1, codec = ByteCodec.class)
	public byte readModel = 7;

	// The constructor overwrites this -1 default (all bits set) with its acctMask argument.
	@MessageField(description = "主账号屏蔽掩码", index = 3, maxLength = 1, fixedLength = 1, codec = ByteCodec.class)
	public byte acctMask = -1;

	// This field and algorithmType are both filled from the KeyAlgorithm found by name, and each
	// is encoded as a single byte.
	@MessageField(description = "加密算法标识", index = 4, maxLength = 1, fixedLength = 1, codec = IntegerSerializer.class)
	public int encryptAlgorithm;

	@MessageField(description = "密钥索引", index = 5, maxLength = 1, fixedLength = 1, codec = IntegerSerializer.class)
	public int keyIndex;

	@MessageField(description = "算法模式", index = 6, maxLength = 1, fixedLength = 1, codec = IntegerSerializer.class)
	public int algorithmType;

	@MessageField(description = "系统时间", index = 7, maxLength = 6, fixedLength = 6, codec = ByteArraySerializer.class)
	public byte[] systemTime;

	// Fields 8 to 12 declare no fixedLength, so each is variable-length up to its maxLength. This
	// one is empty when the key at keyIndex is used and holds the outside working key bytes
	// otherwise.
	@MessageField(description = "密钥", index = 8, maxLength = 24, codec = ByteArraySerializer.class)
	public byte[] keyPayload;

	@MessageField(description = "随机数(或金额)", index = 9, maxLength = 8, codec =ByteArraySerializer.class)
	public byte[] random;

	@MessageField(description = "平台流水号", index = 10, maxLength = 12, codec = ByteArraySerializer.class)
	public byte[] flowId;

	@MessageField(description = "全屏信息", index = 11,maxLength=44, codec = StringCodec.class)
	public String screenInfo;

	@MessageField(description = "附加信息", index = 12, maxLength = 256, codec = ByteArraySerializer.class)
	public byte[] extInfo;

	public static final int DATA_WITHOUT_PADDING = 0;//数据无需补位

	public static final int DATA_WITH_PADDING = 1;//数据需要补位

	// Maps the algorithmName accepted by the constructor to its KeyAlgorithm, and an unknown name
	// makes the constructor throw. Every entry uses the two-argument constructor, so the second
	// value becomes encryptAlgorithm and algorithmType stays 0.
	public static final Map<String, KeyAlgorithm> algorithmMapping;
	static {
		algorithmMapping = new HashMap<String, KeyAlgorithm>();
		algorithmMapping.put("BY_FULLTRACK_ENCRYPT_MODEL", new KeyAlgorithm(ModelFlags.ALL_MASK, 0));
		algorithmMapping.put("BY_FUIOU_MODEL", new KeyAlgorithm(ModelFlags.ALL_MASK, 0));
		algorithmMapping.put("BY_UNIONPAY_MODEL", new KeyAlgorithm(ModelFlags.ALL_MASK, 1));
		algorithmMapping.put("BY_MINIPAY_MODEL", new KeyAlgorithm(ModelFlags.ALL_MASK, 2));
		algorithmMapping.put("BY_ICARDPAY_MODEL", new KeyAlgorithm(ModelFlags.ALL_MASK, 3));
		algorithmMapping.put("BY_ALLINPAY_MODEL", new KeyAlgorithm(ModelFlags.ALL_MASK, 4));
		algorithmMapping.put("BY_QDONE_MODEL", new KeyAlgorithm(ModelFlags.ALL_MASK, 5));
		algorithmMapping.put("BY_99BILL_MODEL", new KeyAlgorithm(ModelFlags.TYPE_ONE, 6));
		algorithmMapping.put("BY_CHINAUMS_BOX_MODEL", new KeyAlgorithm(ModelFlags.ALL_MASK, 7));
		algorithmMapping.put("BY_HEFU_MODEL", new KeyAlgorithm(ModelFlags.ALL_MASK, 8));
		algorithmMapping.put("BY_HANDPAY_MODEL", new KeyAlgorithm(ModelFlags.TYPE_TWO, 9));
		algorithmMapping.put("BY_LAKALA_KAIDIANBAO_MODEL", new KeyAlgorithm(ModelFlags.TYPE_TWO, 0x0a));
		algorithmMapping.put("BY_GUOTONGFY_MODEL", new KeyAlgorithm(ModelFlags.ALL_MASK, 0x0b));
		algorithmMapping.put("BY_DIANYIN_MODEL", new KeyAlgorithm(ModelFlags.ALL_MASK, 0x0c));
		algorithmMapping.put("BY_HANXIN_MODEL", new KeyAlgorithm(ModelFlags.ALL_MASK, 0x0d));
		algorithmMapping.put("BY_YIFUBAO_MODEL", new KeyAlgorithm(ModelFlags.ALL_MASK, 0x0e));
		algorithmMapping.put("BY_EPTOK_MODEL", new KeyAlgorithm(ModelFlags.TYPE_TWO, 0x0e));
		algorithmMapping.put("BY_SHENGJU_MODEL", new KeyAlgorithm(ModelFlags.ALL_MASK, 0x0f));
		algorithmMapping.put("BY_ZHONGFUTONG_MODEL", new KeyAlgorithm(ModelFlags.ALL_MASK, 0x10));
		algorithmMapping.put("BY_EPTOK_MODEL2", new KeyAlgorithm(ModelFlags.TYPE_TWO, 0x11));
	}

    // Mask values that the mapping above stores in KeyAlgorithm.mask: 0xff for most entries and 1
    // or 2 for a few.
    private static final class ModelFlags {
        public static final int ALL_MASK = 0xff;
        public static final int TYPE_TWO = 2;
        public static final int TYPE_ONE = 1;

        public ModelFlags() {}
    }

	/**
	 * SwipeRequest
	 * @param readModes
	 *            读卡模式
	 * @param timeout
	 *            超时时间
	 * @param screenInfo
	 *            全屏信息
	 * @param acctMask
	 *            主账屏蔽掩码
	 * @param algorithmName
	 *            算法名称
	 * @param workingKey
	 *            密钥
	 * @param systemTime
	 *            系统时间
	 * @param random
	 *            随机数/金额
	 * @param flowId
	 *            平台流水号
	 * @param extInfo
	 *            附加信息
	 */
	public SwipeRequest(ModuleType[] readModes, int timeout, String screenInfo,
			byte acctMask, String algorithmName, WorkingKey workingKey,
			byte[] systemTime, byte[] random, byte[] flowId, byte[] extInfo) {
		super();
		// Each requested type ORs in one bit; for example, swiper plus IC reader gives 1 | 2 = 3,
		// and a repeated type leaves the mask unchanged. Any other type throws, and a null array
		// throws NullPointerException from the loop.
		for (ModuleType moduleType : readModes) {
			if (moduleType == ModuleType.COMMON_SWIPER) {
				modelMask |= MASK_SWIPER;
			} else if (moduleType == ModuleType.COMMON_ICCARDREADER) {
				modelMask |= MASK_SECONDTRACK;
			} else if (moduleType == ModuleType.COMMON_RFCARDREADER) {
				modelMask |= MASK_THIRDTRACK;
			} else {
				throw new IllegalArgumentException("not supported operation!");
			}
		}
		// The timeout is sent as one byte, so 255 is the largest value accepted.
		if (timeout > 255) {
			throw new IllegalArgumentException("not supported timeout!"
					+ timeout);
		}
		this.timeout = timeout;
		this.acctMask = acctMask;
		// The lookup is by exact, case-sensitive key. For example, "BY_FULLTRACK_ENCRYPT_MODEL"
		// gives encryptAlgorithm 0 and algorithmType 0, while a misspelt or null name returns null
		// and the check below throws.
		KeyAlgorithm key = algorithmMapping.get(algorithmName);
		if(key==null){
			throw new IllegalArgumentException("NOT SUPPORT THIS ALGORITHM!"+algorithmName);
		}
		
		this.encryptAlgorithm = KeyAlgorithm.getEncryptAlgorithm(key);
		this.algorithmType = KeyAlgorithm.getAlgorithmType(key);
		// keyIndex comes from the working key in both branches, and only the key bytes differ. A
		// null workingKey throws NullPointerException here.
		if (!workingKey.isUsingOutWK()) {
			this.keyIndex = workingKey.getIndex();
			// An empty array means no key bytes are sent when the outside working key is not used.
			this.keyPayload = new byte[0];
		} else {
			this.keyIndex = workingKey.getIndex();
			this.keyPayload = workingKey.getWk();
		}
		this.screenInfo = screenInfo;
		// These arrays are stored by reference, not copied.
		this.systemTime = systemTime;
		this.random = random;
		this.flowId = flowId;
		this.extInfo = extInfo;
	}

	// Supplies the TradeRequest command (code 0x1d 0x08) as the message for this composite
	// command.
	@Override
	public DeviceMessage createMessage() {
		return new TradeRequest();
	}
	
	// Pairs a mask with the encryption-algorithm and algorithm-type values that the constructor
	// copies into the request; the static getters only read those fields.
	private static class KeyAlgorithm{
		/**
		 * @param mask
		 * @param encryptAlgorithm
		 * @param algorithmType
		 */
		public KeyAlgorithm(int mask, int encryptAlgorithm, int algorithmType) {
			this(mask, encryptAlgorithm);
			this.algorithmType = algorithmType;
		}
		/**
		 * @param mask
		 * @param encryptAlgorithm
		 */
		public KeyAlgorithm(int mask, int encryptAlgorithm) {
			this.mask = mask;
			this.encryptAlgorithm  = encryptAlgorithm;
		}
		public int mask;
		public int encryptAlgorithm;
		public int algorithmType = 0;
		/**
		 * @param algo
		 * @return 加密算法标识
		 */
		public static int getEncryptAlgorithm(KeyAlgorithm algo){
			return algo.encryptAlgorithm;
		}
		public static int getAlgorithmType(KeyAlgorithm algo){
			return algo.algorithmType;
		}
	}

	/**
	 * 响应。
	 *
	 */
	@ResponseMessage
	public static final class SwipeResponse extends CommandResponse {
		public static final long serialVersionUID = 7980345612313197152L;

		/**
		 * Holds the bits of the reader types the device reports as opened, which are tested with
		 * the same MASK_ constants the request uses.
		 */
		@MessageField(description = "开启的读卡模式", index = 0, maxLength = 1, fixedLength = 1, codec = ByteCodec.class)
		public byte modelMask;

		/**
		 * Decoded by AccountDecoder from at most 10 bytes, so it holds up to 20 characters before
		 * masking and trimming.
		 */
		@MessageField(description = "主账号", index = 1, maxLength = 10, codec = AccountDecoder.class)
		public String account;

		/**
		 * The three track fields and extInfo are variable-length up to 256 bytes, and their
		 * getters return these same arrays, not copies.
		 */
		@MessageField(description = "1磁道", index = 2, maxLength = 256, codec = ByteArraySerializer.class)
		public byte[] firstTrackData;

		@MessageField(description = "2磁道", index = 3, maxLength = 256, codec = ByteArraySerializer.class)
		public byte[] secondTrackData;

		@MessageField(description = "3磁道", index = 4, maxLength = 256, codec = ByteArraySerializer.class)
		public byte[] thirdTrackData;

		/**
		 * Holds seven characters: getValidPeriod returns the first four and getServiceCode the
		 * last three.
		 */
		@MessageField(description = "二磁的有效期+服务代码", index = 5, maxLength = 7, codec = StringCodec.class)
		public String validService;

		@MessageField(description = "ksn", index = 6, maxLength = 10, codec = ByteArraySerializer.class)
		public byte[] ksn;

		@MessageField(description = "附加信息", index = 7, maxLength = 256, codec = ByteArraySerializer.class)
		public byte[] extInfo;

		/**
		 * @return the module types
		 */

		public ModuleType[] getModuleTypes() {
			List<ModuleType> list = new ArrayList<ModuleType>();
			if ((modelMask & MASK_SWIPER) != 0) {
				list.add(ModuleType.COMMON_SWIPER);
			} else if ((modelMask & MASK_SECONDTRACK) != 0) {
				list.add(ModuleType.COMMON_ICCARDREADER);
			} else if ((modelMask & MASK_THIRDTRACK) != 0) {
				list.add(ModuleType.COMMON_RFCARDREADER);
			}
			return list.toArray(new ModuleType[list.size()]);
		}

		/**
		 * @return the swipResult
		 */

		public SwipResultType getSwipResult() {
			// Only a mask of exactly 17 counts as failure; any other value, including 0, is
			// reported as success.
			if (modelMask == 17) {
				return SwipResultType.SWIP_FAILED;
			} else {
				return SwipResultType.SUCCESS;
			}
		}

		/**
		 * @return the account
		 */

		public Account getAccount() {
			// Builds a new Account on each call from the decoded account string, with "" as the
			// second argument.
			return new Account(this.account, "");
		}

		/**
		 * @return the firstTrackData
		 */

		public byte[] getFirstTrackData() {
			return firstTrackData;
		}

		/**
		 * @return the secondTrackData
		 */

		public byte[] getSecondTrackData() {
			return secondTrackData;
		}

		/**
		 * @return the thirdTrackData
		 */

		public byte[] getThirdTrackData() {
			return thirdTrackData;
		}

		/**
		 * @return the validPeriod
		 */

		public String getValidPeriod() {
			// Only a 7-character value is split. For example, "2512201" gives "2512" here and
			// "201" from getServiceCode, while null, empty or any other length gives "".
			return validService != null&&!validService.equals("")&&validService.length()==7 ? validService
					.substring(0, 4) : "";
		}

		/**
		 * @return the serviceCode
		 */

		public String getServiceCode() {
			return validService != null&&!validService.equals("")&&validService.length()==7? validService
					.substring(4) : "";
		}

		/**
		 * @return the ksn
		 */

		public byte[] getKsn() {
			return ksn;
		}

		/**
		 * @return the extInfo
		 */

		public byte[] getExtInfo() {
			return extInfo;
		}
	}

	/**
	 * 主账号解码：BCD转字符串，'E'替换为'*'，截去'F'起的填充。
	 *
	 */
	public static  class AccountDecoder implements FieldCodec {

		/**
		 * @param ab 数据
		 * @param offset 起始位置
		 * @param len 字节长度
		 * @return 主账号字符串
		 * @throws Exception 解码失败
		 */
		@Override
		public Object decode(byte[] ab, int offset, int len) throws Exception {
			// Each of the len bytes yields two digit characters, and every 'E' becomes '*'. For
			// example, if the digits read 6222EEEE123F, this step gives 6222****123F and the cut
			// below returns 6222****123.
			String acctString=ISOUtils.bcd2str(ab, offset,len*2, false).replace('E', '*');
			int f = acctString.indexOf('F');
			// The test is f > 0, so an 'F' in the first position leaves the string whole, and when
			// no 'F' is present (-1) the string is returned as is.
			if(f>0){
				return acctString.substring(0,f);
			}
			return acctString;
		}

		/**
		 * 不支持编码。
		 * @param paramObject 对象
		 * @return 无
		 * @throws Exception 总是抛出UnsupportedOperationException
		 */
		@Override
		public byte[] encode(Object paramObject) throws Exception {
			// This codec is used only on the response's account field, so encoding always throws.
			throw new UnsupportedOperationException("not supported this method!");
		}
		
	}

}
