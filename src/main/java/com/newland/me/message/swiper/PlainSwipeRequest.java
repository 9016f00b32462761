/*
 * Sends one mask byte naming the tracks to read, and decodes the reply's result, account, expiry,
 * three tracks, KSN and extra information. The mask builder is shared with the encrypted read, and
 * this reply is the base of the encrypted reply.
 */
package com.newland.me.message.swiper;

import com.newland.me.codec.ByteArrayCodec;
import com.newland.me.codec.ByteCodec;
import com.newland.me.codec.StringCodec;
import com.newland.mtype.module.common.swiper.Account;
import com.newland.mtype.module.common.swiper.SwipResultType;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * 读明文磁道: reads the tracks of the card last swiped, in the clear.
 * Command code 11 06.
 */
@CommandEntity(commandCode = { 0x11, 0x06 }, responseClass = PlainSwipeRequest.PlainSwipeResponse.class)
public class PlainSwipeRequest extends AbstractCommand {

	/** One bit per SwiperReadModel asked for. */
	@InstructionField(name = "读取磁道", index = 0, maxLen = 1, fixLen = 1, serializer = ByteCodec.class)
	public byte trackMask;

	public PlainSwipeRequest(SwiperReadModel[] models) {
		this.trackMask = trackMask(models);
	}

	// Bit n stands for the model whose ordinal is n, so models at ordinals 0 and 2 give binary
	// 101, which is 5. A null or empty array gives 0, and duplicates set the same bit only once.
	// Bits for ordinals above 7 are lost in the byte cast. A null element throws
	// NullPointerException.
	public static byte trackMask(SwiperReadModel[] models) {
		int mask = 0;
		if (models != null) {
			for (SwiperReadModel model : models) {
				mask |= 1 << model.ordinal();
			}
		}
		return (byte) mask;
	}

	@ResponseEntity
	public static class PlainSwipeResponse extends CommandResponse {

		/** 0: the tracks were read; anything else: the swipe failed. */
		@InstructionField(name = "刷卡结果", index = 0, maxLen = 1, fixLen = 1, serializer = ByteCodec.class)
		public byte result;

		/**
		 * The account number is a string of up to 19 characters; the expiry up to 4.
		 */
		@InstructionField(name = "主账号", index = 1, maxLen = 19, serializer = StringCodec.class)
		public String account;

		@InstructionField(name = "有效期", index = 2, maxLen = 4, serializer = StringCodec.class)
		public String validDate;

		/**
		 * Raw track bytes, up to 256 each. They are in the clear here, unlike the ciphertext
		 * fields the encrypted reply adds.
		 */
		@InstructionField(name = "1磁道", index = 3, maxLen = 256, serializer = ByteArrayCodec.class)
		public byte[] firstTrackData;

		@InstructionField(name = "2磁道", index = 4, maxLen = 256, serializer = ByteArrayCodec.class)
		public byte[] secondTrackData;

		@InstructionField(name = "3磁道", index = 5, maxLen = 256, serializer = ByteArrayCodec.class)
		public byte[] thirdTrackData;

		/**
		 * Up to 10 bytes.
		 */
		@InstructionField(name = "ksn", index = 6, maxLen = 10, serializer = ByteArrayCodec.class)
		public byte[] ksn;

		@InstructionField(name = "附加信息", index = 7, maxLen = 256, serializer = ByteArrayCodec.class)
		public byte[] extInfo;

		public SwipResultType getResultType() {
			return result == 0 ? SwipResultType.SUCCESS : SwipResultType.SWIP_FAILED;
		}

		public Account getAccount() {
			// Builds a new Account on every call, with an empty second value.
			return new Account(account, "");
		}

		public String getValidDate() {
			return validDate;
		}

		public byte[] getFirstTrackData() {
			return firstTrackData;
		}

		public byte[] getSecondTrackData() {
			return secondTrackData;
		}

		public byte[] getThirdTrackData() {
			return thirdTrackData;
		}

		public byte[] getKsn() {
			return ksn;
		}

		public byte[] getExtInfo() {
			return extInfo;
		}
	}
}
