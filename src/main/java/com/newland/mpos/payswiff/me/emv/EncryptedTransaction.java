/*
 * Builds a 1C 05 request that adds encryption settings to the packed transaction data. The
 * constructor reads a PBOCEncryConfig, writes its plain tag into the context, packs the context,
 * and looks up the algorithm entry that supplies the algorithm, mode and public-key index. The
 * response is unpacked into EmvTransInfo with this class's own shared packager.
 */
package com.newland.mpos.payswiff.me.emv;

import android.util.Log;

import com.newland.mpos.payswiff.emv.transaction.PbocTransContext;
import com.newland.mpos.payswiff.me.protocol.algorithm.TrackAlgorithms;
import com.newland.device.codec.ByteArraySerializer;
import com.newland.mpos.payswiff.me.protocol.serializer.IntSerializer;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.PBOCEncryConfig;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.meta.FieldEntity;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.module.common.emv.EmvPackager;

@CommandEntity(code = { 0x1C, 0x05 }, responseClass = EncryptedTransaction.EncryptedTransactionResponse.class)
public class EncryptedTransaction extends AbstractCommand {

	public static EmvPackager getPackager() {

		return packager;
	}

	/**
	 * echo:1024字节<br>
	 */
	@FieldEntity(name = "交易相关数据", index = 0, maxLen = 1024, serializer = ByteArraySerializer.class)
	public byte[] transData;
	/**
	 * echo:512字节<br>
	 */
	@FieldEntity(name = "密文tag标签", index = 1, maxLen = 512, serializer = ByteArraySerializer.class)
	public byte[] cipherTag;

	/**
	 * echo:1字节<br>
	 * 取值：密钥索引<br>
	 */
	@FieldEntity(name = "密钥索引", index = 4, maxLen = 1, fixedLen = 1, serializer = IntSerializer.class)
	public int keyIndex;

	/**
	 * echo:24字节<br>
	 * 取值：加密密钥<br>
	 */
	@FieldEntity(name = "密钥", index = 5, maxLen = 24, serializer = ByteArraySerializer.class)
	public byte[] keyPayload;
	/**
	 * echo:1字节<br>
	 * 取值：加密算法标识<br>
	 */
	@FieldEntity(name = "加密算法标识", index = 3, maxLen = 1, fixedLen = 1, serializer = IntSerializer.class)
	public int encryptAlgorithm;

	/**
	 * echo:1字节<br>
	 * 取值：公钥索引<br>
	 */
	@FieldEntity(name = "公钥索引", index = 2, maxLen = 1, fixedLen = 1, serializer = IntSerializer.class)
	public int publicKeyIndex;
	/**
	 * echo:8字节<br>
	 * 取值：随机数(或金额)<br>
	 */
	@FieldEntity(name = "随机数(或金额)", index = 6, maxLen = 8, fixedLen = 8, serializer = ByteArraySerializer.class)
	public byte[] random;

	// The fields are declared out of order but carry index values 0 to 7; this mode field has the
	// highest index, 7.
	@FieldEntity(name = "算法模式", index = 7, maxLen = 1, fixedLen = 1, serializer = IntSerializer.class)
	public int encryptModel;

	public static EmvPackager packager = ISOUtils.newEmvPackager();

	public EncryptedTransaction(PbocTransContext ctx, PBOCEncryConfig pbocEncryConfig) {
		// Turns the plain tag string into bytes with str2bcd and stores them on the context before
		// pack runs, so this also changes the caller's context.
		byte[] b = ISOUtils.str2bcd(pbocEncryConfig.getPlainTag(), true);
		ctx.setPlainTag(b);
		this.transData = getPackager().pack(ctx);
		// Unlike the plain tag, the cipher tag comes from a hex string.
		this.cipherTag = ISOUtils.hex2byte(pbocEncryConfig.getCipherTag());
		this.keyIndex = pbocEncryConfig.getKeyIndex();
		this.random = pbocEncryConfig.getRandom();
		this.keyPayload = pbocEncryConfig.getKeyPayload();

		// Uses the config's algorithm value as the key into TrackAlgorithms.algorithms; the entry
		// found supplies three fields at once.
		final TrackAlgorithms.BCDAlgorithm trackAlgorithm = TrackAlgorithms.algorithms.get(pbocEncryConfig.getEncryptAlgorithm());
		// An unknown algorithm is logged and rejected with IllegalArgumentException, but only
		// after the context has already been changed and packed above.
		if(trackAlgorithm == null){
			Log.e("CmdExecuteStandardProcess2","Not support this track algorithm : " + pbocEncryConfig.getEncryptAlgorithm());
			throw new IllegalArgumentException("Not support this track algorithm : " + pbocEncryConfig.getEncryptAlgorithm());
		}

		this.encryptAlgorithm = trackAlgorithm.encryptAlgorithm;
		this.encryptModel     = trackAlgorithm.encryptModel;
		this.publicKeyIndex   = trackAlgorithm.publicKeyIndex;
	}

	@ResponseEntity
	public final static class EncryptedTransactionResponse extends CommandResponse {

		@FieldEntity(name = "交易相关数据", index = 0, maxLen = 1024, serializer = ByteArraySerializer.class)
		public byte[] params;

		public EmvTransInfo toTransInfo(EmvTransInfo transInfo) {
			// Unpacks params and also hands the caller's transInfo to unpack.
			return EncryptedTransaction.getPackager().unpack((params), EmvTransInfo.class, transInfo);
		}
	}
}
