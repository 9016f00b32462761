/*
 * Builds the K21 11 05 read-card command. The constructors turn the caller's module types, flags
 * and track choices into the one-byte masks the device takes. The static pair toMask and
 * toModuleTypes converts between ModuleType arrays and reader bits, and the reply classes and
 * OpenCardRequest reuse it. Both public constructors delegate to the private one, which sets the
 * scenario, the reader mask, the timeout and the wait-off flag; each then adds its own bit.
 */
package com.newland.me.swipe.k21.reader;

import com.newland.me.codec.ByteCodec;
import com.newland.me.codec.IntegerSerializer;
import com.newland.me.codec.StringCodec;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.cardreader.OpenCardReaderResult;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtypex.protocol.CommandEntry;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.request.DeviceRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * K21 读卡: opens the readers named by the mask and waits until a card is swiped, inserted or
 * tapped; while it waits the device sends card status replies, and the final reply names the
 * reader that read the card.
 * Command code 11 05.
 */
@CommandEntry(code = { 0x11, 0x05 }, response = CardReadRequest.CardReadResponse.class, intermediate = CardReadRequest.CardStatusResponse.class)
public class CardReadRequest extends DeviceRequest {

	/** Reader bits, as in the 11 02 card read command. */
	public static final int MASK_SWIPER = 1;
	public static final int MASK_ICCARD = 2;
	// Each reader has its own bit, so a mask of 7 opens all three readers.
	public static final int MASK_NC_ICCARD = 4;

	/** Flag bits. */
	public static final int FLAG_WAIT_CARD_OFF = 1;
	// Combined with FLAG_WAIT_CARD_OFF by OR, which gives 3 when both are set.
	public static final int FLAG_KEEP_READER_STATUS = 2;

	@InstructionField(name = "读卡模式", index = 0, maxLen = 1, fixLen = 1, serializer = ByteCodec.class)
	public byte readerMask;

	@InstructionField(name = "超时时间", index = 1, maxLen = 1, fixLen = 1, serializer = IntegerSerializer.class)
	public int timeout;

	@InstructionField(name = "标志", index = 2, maxLen = 1, fixLen = 1, serializer = ByteCodec.class)
	public byte flags;

	/** Tracks the swiper must read before it reports the card, one bit per SwiperReadModel. */
	@InstructionField(name = "磁道检查", index = 3, maxLen = 1, fixLen = 1, serializer = ByteCodec.class)
	public byte trackMask;

	@InstructionField(name = "场景", index = 4, maxLen = 64, serializer = StringCodec.class)
	public String identScenario;

	// Adds FLAG_KEEP_READER_STATUS after the private constructor has set the other fields, and
	// trackMask stays 0.
	public CardReadRequest(String identScenario, ModuleType[] moduleTypes, boolean waitCardOff,
			boolean keepReaderStatus, int timeout) {
		this(identScenario, moduleTypes, waitCardOff, timeout);
		if (keepReaderStatus) {
			flags |= FLAG_KEEP_READER_STATUS;
		}
	}

	// Sets one trackMask bit at each model's ordinal, so models with ordinals 0 and 2 give 1 | 4 =
	// 5. A null array leaves trackMask at 0, and this path never sets the keep-reader-status flag.
	public CardReadRequest(String identScenario, ModuleType[] moduleTypes, boolean waitCardOff,
			SwiperReadModel[] swiperReadModels, int timeout) {
		this(identScenario, moduleTypes, waitCardOff, timeout);
		if (swiperReadModels != null) {
			for (SwiperReadModel model : swiperReadModels) {
				// The compound assignment narrows to a byte, so an ordinal of 8 or more drops its
				// bit.
				trackMask |= 1 << model.ordinal();
			}
		}
	}

	// Shared setup for both public constructors. A null scenario becomes "", so the string field
	// always has a value.
	private CardReadRequest(String identScenario, ModuleType[] moduleTypes, boolean waitCardOff, int timeout) {
		this.identScenario = identScenario == null ? "" : identScenario;
		// toMask runs before the timeout check, so an unsupported module type throws first, even
		// when the timeout is also too large.
		this.readerMask = toMask(moduleTypes);
		// The timeout goes out in one byte, so 255 is the largest value accepted, and a negative
		// value passes this check.
		if (timeout > 0xff) {
			throw new IllegalArgumentException("not supported timeout!" + timeout);
		}
		this.timeout = timeout;
		if (waitCardOff) {
			flags |= FLAG_WAIT_CARD_OFF;
		}
	}

	// ORs one bit per supported type, so duplicates do no harm: {COMMON_SWIPER,
	// COMMON_RFCARDREADER, COMMON_SWIPER} gives 1 | 4 = 5. Any other module type throws
	// IllegalArgumentException, an empty array gives 0, and a null array throws
	// NullPointerException in the loop.
	public static byte toMask(ModuleType[] moduleTypes) {
		int mask = 0;
		for (ModuleType type : moduleTypes) {
			if (type == ModuleType.COMMON_SWIPER) {
				mask |= MASK_SWIPER;
			} else if (type == ModuleType.COMMON_ICCARDREADER) {
				mask |= MASK_ICCARD;
			} else if (type == ModuleType.COMMON_RFCARDREADER) {
				mask |= MASK_NC_ICCARD;
			} else {
				throw new IllegalArgumentException("not supported operation!");
			}
		}
		return (byte) mask;
	}

	// Inverse of toMask. The result always lists swiper, then IC, then RF, whatever order the
	// types first came in, and all other bits are ignored. Mask 6 gives [COMMON_ICCARDREADER,
	// COMMON_RFCARDREADER], and 0 gives an empty array.
	public static ModuleType[] toModuleTypes(byte mask) {
		List<ModuleType> list = new ArrayList<ModuleType>();
		if ((mask & MASK_SWIPER) != 0) {
			list.add(ModuleType.COMMON_SWIPER);
		}
		if ((mask & MASK_ICCARD) != 0) {
			list.add(ModuleType.COMMON_ICCARDREADER);
		}
		if ((mask & MASK_NC_ICCARD) != 0) {
			list.add(ModuleType.COMMON_RFCARDREADER);
		}
		return list.toArray(new ModuleType[list.size()]);
	}

	/** The final reply: the reader(s) that found the card. */
	@ResponseEntity
	public static class CardReadResponse extends CommandResponse {

		@InstructionField(name = "读到卡的模块", index = 0, maxLen = 1, fixLen = 1, serializer = ByteCodec.class)
		public byte readerMask;

		/**
		 * Decodes the reply's mask through toModuleTypes and builds a new array on every call.
		 */
		public ModuleType[] getReaderTypes() {
			return toModuleTypes(readerMask);
		}

		public OpenCardReaderResult getResult() {
			return new OpenCardReaderResult(getReaderTypes());
		}
	}

	/** An intermediate reply while the readers wait: the card status the device sees. */
	@ResponseEntity
	public static class CardStatusResponse extends CommandResponse {

		@InstructionField(name = "卡状态", index = 0, maxLen = 1, fixLen = 1, serializer = IntegerSerializer.class)
		public int status;

		public int getStatus() {
			return status;
		}
	}
}
