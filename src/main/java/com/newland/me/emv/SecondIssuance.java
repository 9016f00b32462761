/*
 * Sends second-issuance data with code 0x1C 0x06: the constructor packs a SecondIssuanceRequest
 * into transData, and the response unpacks the reply into an EmvTransInfo. Both directions use the
 * static packager, read at each call through getPackager.
 */
package com.newland.me.emv;

import com.newland.me.codec.ByteArrayCodec;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.module.common.emv.EmvPackager;
import com.newland.mtypex.request.CommandRequest;

@CommandEntity(code = { 0x1C, 0x06 }, responseClass = SecondIssuance.SecondIssuanceResponse.class)
public class SecondIssuance extends CommandRequest {

	// Public and not final, so replacing it changes how later requests pack and how responses
	// unpack.
	public static EmvPackager packager = ISOUtils.newEmvPackager();

	@CommandField(description = "交易相关数据", index = 0, maxLength = 1024, codec = ByteArrayCodec.class)
	public byte[] transData;

	public SecondIssuance(SecondIssuanceRequest secondIssuanceRequest){
		transData = packager.pack(secondIssuanceRequest);
	}

	public static EmvPackager getPackager(){
		return packager;
	}

	@ResponseEntity
	public final static class SecondIssuanceResponse extends CommandResponse {

		@CommandField(description = "交易相关数据", index = 0, maxLength = 1024, codec = ByteArrayCodec.class)
		public byte[] transData;

		public EmvTransInfo unpackTransInfo(EmvTransInfo emvTransInfo){
			// Passes the caller's EmvTransInfo as the third argument, where TagData's response
			// passes null.
			return getPackager().unpack(transData, EmvTransInfo.class, emvTransInfo);
		}
	}

}
