/*
 * Builds the request from the caller's clear tracks, the working key and the algorithm. The
 * annotated fields are encoded in index order. The reply decodes into the nested response, whose
 * result byte means success only when it is zero.
 */
package com.newland.me.message.swiper;

import com.newland.me.codec.ByteArrayCodec;
import com.newland.me.codec.ByteCodec;
import com.newland.me.codec.IntegerSerializer;
import com.newland.me.codec.StringCodec;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.swiper.MSDAlgorithm;
import com.newland.mtype.module.common.swiper.SwipResultType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * 磁道加密: encrypts second and third track data the caller gives, under the working key.
 * Command code 11 08.
 */
@CommandEntity(commandCode = { 0x11, 0x08 }, responseClass = CalculateTrackDataRequest.CalculateTrackDataResponse.class)
public class CalculateTrackDataRequest extends AbstractCommand {

	// Strings of up to 37 and 104 characters. The constructor turns null into an empty string, so
	// both fields are always sent.
	@InstructionField(name = "2磁道", index = 0, maxLen = 37, serializer = StringCodec.class)
	public String secondTrack;

	@InstructionField(name = "3磁道", index = 1, maxLen = 104, serializer = StringCodec.class)
	public String thirdTrack;

	// The key's index is sent every time, even when the key bytes are sent as well.
	@InstructionField(name = "密钥索引", index = 2, maxLen = 1, fixLen = 1, serializer = IntegerSerializer.class)
	public int keyIndex;

	// Holds up to 24 bytes. It is empty unless the working key is marked as an outside key.
	@InstructionField(name = "密钥", index = 3, maxLen = 24, serializer = ByteArrayCodec.class)
	public byte[] key;

	// The ordinal of the key manage type. A missing algorithm or a missing type both send 0, the
	// same value as the first KeyManageType.
	@InstructionField(name = "算法", index = 4, maxLen = 1, fixLen = 1, serializer = IntegerSerializer.class)
	public int algorithm;

	public CalculateTrackDataRequest(String secondTrack, String thirdTrack, WorkingKey workingKey,
			MSDAlgorithm algorithm) {
		this.secondTrack = secondTrack == null ? "" : secondTrack;
		this.thirdTrack = thirdTrack == null ? "" : thirdTrack;
		// workingKey has no null default here, unlike the two tracks.
		this.keyIndex = workingKey.getIndex();
		this.key = workingKey.isUsingOutWK() ? workingKey.getWk() : new byte[0];
		this.algorithm = algorithm == null || algorithm.getKeyManageType() == null ? 0
				: algorithm.getKeyManageType().ordinal();
	}

	@ResponseEntity
	public static class CalculateTrackDataResponse extends CommandResponse {

		@InstructionField(name = "结果", index = 0, maxLen = 1, fixLen = 1, serializer = ByteCodec.class)
		public byte result;

		/**
		 * The KSN is up to 10 bytes, and each ciphertext up to 256 bytes.
		 */
		@InstructionField(name = "ksn", index = 1, maxLen = 10, serializer = ByteArrayCodec.class)
		public byte[] ksn;

		@InstructionField(name = "2磁道密文", index = 2, maxLen = 256, serializer = ByteArrayCodec.class)
		public byte[] encryptedSecondTrack;

		@InstructionField(name = "3磁道密文", index = 3, maxLen = 256, serializer = ByteArrayCodec.class)
		public byte[] encryptedThirdTrack;

		public SwipResultType getResultType() {
			// Any nonzero byte, such as 0x01 or a negative value, maps to SWIP_FAILED.
			return result == 0 ? SwipResultType.SUCCESS : SwipResultType.SWIP_FAILED;
		}

		public byte[] getKsn() {
			return ksn;
		}

		public byte[] getEncryptedSecondTrack() {
			return encryptedSecondTrack;
		}

		public byte[] getEncryptedThirdTrack() {
			return encryptedThirdTrack;
		}
	}
}
