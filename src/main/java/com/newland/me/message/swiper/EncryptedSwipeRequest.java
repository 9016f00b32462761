/*
 * Combines PlainSwipeRequest's track mask with the key fields CalculateTrackDataRequest also
 * sends, plus an initial vector. Its reply extends the plain reply, so the clear fields at indexes
 * 0 to 7 come first and the two ciphertexts follow.
 */
package com.newland.me.message.swiper;

import com.newland.me.codec.ByteArrayCodec;
import com.newland.me.codec.ByteCodec;
import com.newland.me.codec.IntegerSerializer;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.swiper.MSDAlgorithm;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * 读密文磁道: reads the tracks of the card last swiped; the second and third tracks also come
 * back encrypted under the working key (its index, or the key itself when it is given), with the
 * initial vector for the chained modes.
 * Command code 11 07.
 */
@CommandEntity(commandCode = { 0x11, 0x07 }, responseClass = EncryptedSwipeRequest.EncryptedSwipeResponse.class)
public class EncryptedSwipeRequest extends AbstractCommand {

	@InstructionField(name = "读取磁道", index = 0, maxLen = 1, fixLen = 1, serializer = ByteCodec.class)
	public byte trackMask;

	@InstructionField(name = "密钥索引", index = 1, maxLen = 1, fixLen = 1, serializer = IntegerSerializer.class)
	public int keyIndex;

	// Carries the outside key's bytes only; otherwise an empty array is sent.
	@InstructionField(name = "密钥", index = 2, maxLen = 24, serializer = ByteArrayCodec.class)
	public byte[] key;

	// Up to 16 bytes. A null vector is sent as an empty array.
	@InstructionField(name = "初始向量", index = 3, maxLen = 16, serializer = ByteArrayCodec.class)
	public byte[] initialVector;

	/** The key management type of the algorithm, by its position in KeyManageType. */
	@InstructionField(name = "算法", index = 4, maxLen = 1, fixLen = 1, serializer = IntegerSerializer.class)
	public int algorithm;

	public EncryptedSwipeRequest(SwiperReadModel[] models, WorkingKey workingKey, byte[] initialVector,
			MSDAlgorithm algorithm) {
		// Uses the same bit layout as the plain read: one bit per SwiperReadModel ordinal.
		this.trackMask = PlainSwipeRequest.trackMask(models);
		this.keyIndex = workingKey.getIndex();
		this.key = workingKey.isUsingOutWK() ? workingKey.getWk() : new byte[0];
		this.initialVector = initialVector == null ? new byte[0] : initialVector;
		// A null algorithm or a null key manage type sends 0.
		this.algorithm = algorithm == null || algorithm.getKeyManageType() == null ? 0
				: algorithm.getKeyManageType().ordinal();
	}

	@ResponseEntity
	public static class EncryptedSwipeResponse extends PlainSwipeRequest.PlainSwipeResponse {

		/**
		 * These indexes continue the inherited 0 to 7. Adding a field to the parent reply means
		 * renumbering these two.
		 */
		@InstructionField(name = "2磁道密文", index = 8, maxLen = 256, serializer = ByteArrayCodec.class)
		public byte[] encryptedSecondTrack;

		@InstructionField(name = "3磁道密文", index = 9, maxLen = 256, serializer = ByteArrayCodec.class)
		public byte[] encryptedThirdTrack;

		public byte[] getEncryptedSecondTrack() {
			return encryptedSecondTrack;
		}

		public byte[] getEncryptedThirdTrack() {
			return encryptedThirdTrack;
		}
	}
}
