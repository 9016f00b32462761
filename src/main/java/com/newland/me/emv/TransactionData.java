/*
 * Sends EMV transaction parameters with code 0x1C 0x05: the constructor packs EmvTransParams into
 * transData, and the response unpacks its params field into an EmvTransInfo. Both steps use the
 * class's static packager through getPackager.
 */
package com.newland.me.emv;

import com.newland.me.emv3.EmvTransParams;
import com.newland.me.codec.ByteArrayCodec;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.module.common.emv.EmvPackager;
import com.newland.mtypex.request.CommandRequest;

/**
 * transaction data
 */

@CommandEntity(code = { 0x1C, 0x05 }, responseClass = TransactionData.TransactionDataResponse.class)
public class TransactionData extends CommandRequest {

	// Not final, so reassigning it alters both packing in the constructor and unpacking in the
	// response.
	public static EmvPackager packager = ISOUtils.newEmvPackager();

	public static EmvPackager getPackager(){
		return packager;
	}

	@CommandField(description = "交易相关数据", index = 0, maxLength = 1024, codec = ByteArrayCodec.class)
	public byte[] transData;

	public TransactionData(EmvTransParams emvTransParams){
		transData = packager.pack(emvTransParams);
	}

	@ResponseEntity
	public final static class TransactionDataResponse extends CommandResponse {

		/**
		 * Named params but holds the reply bytes that unpackTransInfo decodes.
		 */
		@CommandField(description = "交易相关数据", index = 0, maxLength = 1024, codec = ByteArrayCodec.class)
		public byte[] params;

		public EmvTransInfo unpackTransInfo(EmvTransInfo emvTransInfo){
			// Passes the caller's EmvTransInfo to unpack as the third argument, as SecondIssuance
			// does.
			return getPackager().unpack(params,EmvTransInfo.class,emvTransInfo);
		}
	}

}
