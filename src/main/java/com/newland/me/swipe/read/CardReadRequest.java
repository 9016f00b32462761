/*
 * Builds a card-read command tagged 0x11 0x02 and decodes its reply. The constructor checks its
 * inputs and turns them into annotated fields: module types become a bit mask, the timeout is
 * range-checked, an algorithm name is looked up in a static table, and the key index and key bytes
 * are taken from the working key. Each field's annotation gives a label, a position number, size
 * values and a codec class. The nested response class exposes the reply fields through getters,
 * with BcdStringDecoder turning the account bytes into text, and a() supplies a SwipeMessage.
 */
package com.newland.me.swipe.read;

import com.newland.me.codec.ByteArrayCodec;
import com.newland.me.codec.ByteCodec;
import com.newland.me.codec.IntegerSerializer;
import com.newland.me.codec.StringCodec;
import com.newland.me.swipe.SwipeMessage;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.swiper.Account;
import com.newland.mtype.module.common.swiper.SwipResultType;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.c.c;
import com.newland.mtypex.c.d;
import com.newland.mtypex.c.g;
import com.newland.mtypex.c.j;
import com.newland.mtypex.c.l;
import com.newland.mtypex.d.a;
import com.newland.mtypex.e.b;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 读卡指令
 *
 */
@d(a = { (byte) 0x11, 0x02 }, b = CardReadRequest.CardReadResponse.class)
public class CardReadRequest extends a {

	/**
	 * 磁条卡的掩码
	 */
	public static final int MASK_SECONDTRACK = 2;
	// Track bits 1, 2 and 4 combine in readModel, whose default is 1|2|4 = 7, so all three tracks
	// are read. The module masks below reuse the values 1, 2 and 4 but go into modelMask instead.
	public static final int MASK_THIRDTRACK = 4;

	/**
	 * 磁条卡的掩码
	 */
	public static final int MASK_FIRSTTRACK = 1;

	/**
	 * 刷卡模块的掩码
	 */
	public static final int MASK_SWIPER = 1;

	/**
	 * IC卡的掩码
	 */
	public static final int MASK_ICCARD = 2;

	/**
	 * 非接IC卡的掩码
	 */
	public static final int MASK_NC_ICCARD = 4;

	public static final int MASK_IC_SECONDTRACK = 0x12;

	public static final int DATA_WITHOUT_PADDING = 0;
	public static final int DATA_WITH_PADDING = 1;

	/**
	 * 算法映射
	 */
	public static final Map<String, AlgorithmSpec> algorithmMapping = new HashMap<String, AlgorithmSpec>();

	static {
		// Only the two-argument AlgorithmSpec constructor is used here, so every entry has
		// algorithmType 0. The constructor reads only the encryptAlgorithm value; for example, the
		// entry built as AlgorithmSpec(0xff, 1) sends identifier 1 with algorithm type 0.
		algorithmMapping.put("BY_FULLTRACK_ENCRYPT_MODEL",
				new AlgorithmSpec(0xff, 0));
		algorithmMapping.put("BY_FUIOU_MODEL", new AlgorithmSpec(0xff, 0));
		algorithmMapping.put("BY_UNIONPAY_MODEL", new AlgorithmSpec(0xff, 1));
		algorithmMapping.put("BY_MINIPAY_MODEL", new AlgorithmSpec(0xff, 2));
		algorithmMapping.put("BY_ICARDPAY_MODEL", new AlgorithmSpec(0xff, 3));
		algorithmMapping.put("BY_ALLINPAY_MODEL", new AlgorithmSpec(0xff, 4));
		algorithmMapping.put("BY_QDONE_MODEL", new AlgorithmSpec(0xff, 5));
		algorithmMapping.put("BY_99BILL_MODEL", new AlgorithmSpec(1, 6));
		algorithmMapping.put("BY_CHINAUMS_BOX_MODEL", new AlgorithmSpec(0xff,
				7));
		algorithmMapping.put("BY_HEFU_MODEL", new AlgorithmSpec(0xff, 8));
		algorithmMapping.put("BY_HANDPAY_MODEL", new AlgorithmSpec(2, 9));
		algorithmMapping.put("BY_LAKALA_KAIDIANBAO_MODEL", new AlgorithmSpec(2,
				10));
		algorithmMapping.put("BY_GUOTONGFY_MODEL", new AlgorithmSpec(0xff, 11));
		algorithmMapping.put("BY_DIANYIN_MODEL", new AlgorithmSpec(0xff, 12));
		algorithmMapping.put("BY_HANXIN_MODEL", new AlgorithmSpec(0xff, 13));
		algorithmMapping.put("BY_YIFUBAO_MODEL", new AlgorithmSpec(0xff, 14));
		algorithmMapping.put("BY_EPTOK_MODEL", new AlgorithmSpec(2, 14));
		algorithmMapping.put("BY_SHENGJU_MODEL", new AlgorithmSpec(0xff, 15));
		algorithmMapping
				.put("BY_ZHONGFUTONG_MODEL", new AlgorithmSpec(0xff, 16));
		algorithmMapping.put("BY_EPTOK_MODEL2", new AlgorithmSpec(2, 17));

	}

	/**
	 * 读卡模式
	 */
	@j(a = "读卡模式", b = 0, d = 1, e = 1, h = ByteCodec.class)
	public byte modelMask = 0;

	/**
	 * 超时时间
	 */
	@j(a = "超时时间", b = 1, d = 1, e = 1, h = IntegerSerializer.class)
	public int timeout;

	/**
	 * 模式
	 */
	@j(a = "模式", b = 2, d = 1, e = 1, h = ByteCodec.class)
	public byte readModel = (byte) (MASK_FIRSTTRACK | MASK_SECONDTRACK | MASK_THIRDTRACK);

	/**
	 * 主账号屏蔽
	 */
	@j(a = "主账号屏蔽掩码", b = 3, d = 1, e = 1, h = ByteCodec.class)
	public byte acctMask = (byte) 0xff;

	/**
	 * 加密算法
	 */
	@j(a = "加密算法标识", b = 4, d = 1, e = 1, h = IntegerSerializer.class)
	public int encryptAlgorithm;

	/**
	 * 算法模式
	 */
	@j(a = "算法模式", b = 6, d = 1, e = 1, h = IntegerSerializer.class)
	public int algorithmType;

	/**
	 * 密钥索引
	 */
	@j(a = "密钥索引", b = 5, d = 1, e = 1, h = IntegerSerializer.class)
	public int keyIndex;

	/**
	 * 系统时间
	 */
	@j(a = "系统时间", b = 7, d = 6, e = 6, h = ByteArrayCodec.class)
	public byte[] systemTime;

	/**
	 * 密钥
	 */
	@j(a = "密钥", b = 8, d = 24, h = ByteArrayCodec.class)
	public byte[] keyPayload;

	// The label marks this as either a random number or an amount, with a size value of 8.
	@j(a = "随机数(或金额)", b = 9, d = 8, h = ByteArrayCodec.class)
	public byte[] random;

	/**
	 * 平台流水号
	 */
	@j(a = "平台流水号", b = 10, d = 12, h = ByteArrayCodec.class)
	public byte[] flowId;

	/**
	 * 全屏信息
	 */
	@j(a = "全屏信息", b = 11, d = 44, h = StringCodec.class)
	public String screenInfo;

	@j(a = "附加信息", b = 12, d = 256, h = ByteArrayCodec.class)
	public byte[] extInfo;

	// moduleTypes must be non-null, and every element must be the swiper, the IC reader or the
	// contactless reader, or the constructor throws. Duplicates only OR in the same bit again. An
	// empty array leaves modelMask at 0. For example, swiper plus IC reader gives 1|2 = 3.
	public CardReadRequest(ModuleType[] moduleTypes, int timeout,
			String screenInfo, byte acctMask, String algorithm, WorkingKey wk,
			byte[] systemTime, byte[] random, byte[] flowId, byte[] extInfo) {
		// 组装掩码
		for (ModuleType type : moduleTypes) {
			if (type == ModuleType.COMMON_SWIPER) {
				modelMask |= MASK_SWIPER;
			} else if (type == ModuleType.COMMON_ICCARDREADER) {
				modelMask |= MASK_ICCARD;
			} else if (type == ModuleType.COMMON_RFCARDREADER) {
				modelMask |= MASK_NC_ICCARD;
			} else {
				throw new IllegalArgumentException("not supported operation!");
			}
		}
		// The timeout goes into a field with size 1, so values above 255 are rejected. Negative
		// values get past this check.
		if (timeout > 0xff) {
			throw new IllegalArgumentException("not supported timeout!"
					+ timeout);
		}
		this.timeout = timeout;

		this.acctMask = acctMask;

		// 组装算法以及算法标识
		AlgorithmSpec spec = algorithmMapping.get(algorithm);
		// Any name missing from the table, null included, has no entry and ends here.
		if (spec == null) {
			throw new IllegalArgumentException("NOT SUPPORT THIS ALGORITHM!"
					+ algorithm);
		}

		// Both values come from the table entry, so the caller chooses them only by the algorithm
		// name.
		encryptAlgorithm = AlgorithmSpec.getEncryptAlgorithm(spec);
		algorithmType = AlgorithmSpec.getAlgorithmType(spec);

		// wk must be non-null. Both branches send the key index, but key bytes travel only when
		// the working key comes from outside; otherwise an empty array is sent.
		if (wk.isUsingOutWK()) {
			keyIndex = wk.getIndex();
			keyPayload = wk.getWk();
		} else {
			keyIndex = wk.getIndex();
			keyPayload = new byte[0];
		}

		// The arrays are stored by reference, so changing them afterwards changes what gets
		// encoded.
		this.screenInfo = screenInfo;
		this.systemTime = systemTime;
		this.random = random;
		this.flowId = flowId;
		this.extInfo = extInfo;
	}

	/**
	 * 算法信息
	 *
	 */
	private static class AlgorithmSpec {
		/**
		 * Takes the first constructor argument; the table uses 0xff, 1 or 2 here.
		 */
		public int supportMask;

		/**
		 * 加密算法标识
		 */
		public int encryptAlgorithm;

		/**
		 * Stays 0 unless the three-argument constructor sets it.
		 */
		public int algorithmType = 0;

		public AlgorithmSpec(int supportMask, int encryptAlgorithm) {
			super();
			this.supportMask = supportMask;
			this.encryptAlgorithm = encryptAlgorithm;
		}

		public AlgorithmSpec(int supportMask, int encryptAlgorithm,
				int algorithmType) {
			this(supportMask, encryptAlgorithm);
			this.algorithmType = algorithmType;
		}

		public static int getEncryptAlgorithm(AlgorithmSpec spec) {
			return spec.encryptAlgorithm;
		}

		public static int getAlgorithmType(AlgorithmSpec spec) {
			return spec.algorithmType;
		}

	}

	// Returns a new SwipeMessage on each call.
	@Override
	public g a() {
		return new SwipeMessage();
	}

	// Holds the reply's fields, filled in through the same kind of annotations as the request.
	@l
	public static final class CardReadResponse extends c {

		/**
		 * 序列化ID
		 */
		public static final long serialVersionUID = 7980345612313197152L;

		/**
		 * Holds the modules that were opened. The exact value 0x11 is also the failure marker that
		 * getSwipResult checks.
		 */
		@j(a = "开启的读卡模式", b = 0, d = 1, e = 1, h = ByteCodec.class)
		public byte modelMask;

		/**
		 * 主账号
		 */
		@j(a = "主账号", b = 1, d = 10, h = BcdStringDecoder.class)
		public String account;

		@j(a = "1磁道", b = 2, d = 256, h = ByteArrayCodec.class)
		public byte[] firstTrackData;

		@j(a = "2磁道", b = 3, d = 256, h = ByteArrayCodec.class)
		public byte[] secondTrackData;

		@j(a = "3磁道", b = 4, d = 256, h = ByteArrayCodec.class)
		public byte[] thirdTrackData;

		/**
		 * 二磁有效期+服务代码
		 */
		@j(a = "二磁的有效期+服务代码", b = 5, d = 7, h = StringCodec.class)
		public String validService;

		/**
		 * ksn
		 */
		@j(a = "ksn", b = 6, d = 10, h = ByteArrayCodec.class)
		public byte[] ksn;

		@j(a = "附加信息", b = 7, d = 256, h = ByteArrayCodec.class)
		public byte[] extInfo;

		/**
		 * @return 账号
		 */
		public Account getAccount() {
			// Wraps the decoded account digits with an empty string as the second constructor
			// argument.
			return new Account(account, "");
		}

		/**
		 * @return 二磁数据
		 */
		public byte[] getSecondTrackData() {
			return secondTrackData;
		}

		/**
		 * @return 有效期
		 */
		public String getExpiryDate() {
			// validService must be exactly 7 characters long: the first 4 are the expiry date and
			// the last 3 are the service code. For example, "2512201" gives "2512" here and "201"
			// from getServiceCode. The null test has to come first so that the later calls cannot
			// hit null.
			if (validService == null || validService.equals("")
					|| validService.length() != 7) {
				return "";
			}
			return validService.substring(0, 4);
		}

		/**
		 * @return 服务代码
		 */
		public String getServiceCode() {
			// Uses the same length rule as getExpiryDate, so the two getters either both return ""
			// or together split the whole string.
			if (validService == null || validService.equals("")
					|| validService.length() != 7) {
				return "";
			}
			return validService.substring(4);
		}

		/**
		 * @return 1磁道数据
		 */
		public byte[] getFirstTrackData() {
			return firstTrackData;
		}

		/**
		 * @return 3磁道数据
		 */
		public byte[] getThirdTrackData() {
			return thirdTrackData;
		}

		/**
		 * @return ksn
		 */
		public byte[] getKsn() {
			return this.ksn;
		}

		/**
		 * 刷卡结果
		 */
		public SwipResultType getSwipResult() {
			// Only the exact value 0x11 counts as failure. Every other mask, including 0, reports
			// success.
			if (modelMask == 0x11) {
				return SwipResultType.SWIP_FAILED;
			}
			return SwipResultType.SUCCESS;
		}

		/**
		 * @return 开启的读卡模块
		 */
		public ModuleType[] getModuleTypes() {
			// The else-if chain adds at most one module, in the order swiper, then IC, then
			// contactless. Mask 3 therefore yields only COMMON_SWIPER, and mask 0 yields an empty
			// array.
			List<ModuleType> list = new ArrayList<ModuleType>();
			if ((modelMask & MASK_SWIPER) != 0) {
				list.add(ModuleType.COMMON_SWIPER);
			} else if ((modelMask & MASK_ICCARD) != 0) {
				list.add(ModuleType.COMMON_ICCARDREADER);
			} else if ((modelMask & MASK_NC_ICCARD) != 0) {
				list.add(ModuleType.COMMON_RFCARDREADER);
			}
			return list.toArray(new ModuleType[list.size()]);
		}

		public byte[] getExtInfo() {
			return this.extInfo;
		}

	}

	// Decodes only. Each input byte holds two digits, so the decoder asks for len * 2 digits.
	public static class BcdStringDecoder implements b {
		@Override
		public Object a(byte[] EncodedData, int offset, int len)
				throws Exception {

			// Every E digit becomes '*'. For example, the digits "6222EE1F" turn into "6222**1F"
			// before trimming.
			String s = ISOUtils.bcd2str(EncodedData, offset, len * 2, false)
					.replace('E', '*');
			int endPos = s.indexOf('F');
			// The string is cut at the first F, but only when that F is not the first character.
			// "6222**1F" becomes "6222**1", and a string with no F is returned whole.
			if (endPos > 0) {
				return s.substring(0, endPos);
			}
			return s;
		}

		/**
		 * Encoding is not supported, so this decoder only works on incoming data.
		 */
		@Override
		public byte[] a(Object value) throws Exception {
			throw new UnsupportedOperationException(
					"not supported this method!");
		}
	}

	private static final class ModelMasks {
		public static final int FIRST_MASK = 0x01;
		public static final int SECOND_MASK = 0x02;
		public static final int ALL_MASK = 0xff;

		public ModelMasks() {
		}
	}

}
