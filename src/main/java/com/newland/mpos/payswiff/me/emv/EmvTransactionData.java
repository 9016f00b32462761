/*
 * Defines command 1C 05, which packs a PbocTransContext into one transaction-data field of up to
 * 1024 bytes. It reads back a byte field that the same shared EmvPackager unpacks into
 * EmvTransInfo.
 */
package com.newland.mpos.payswiff.me.emv;

import com.newland.mpos.payswiff.emv.transaction.PbocTransContext;
import com.newland.device.codec.ByteArraySerializer;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.meta.FieldEntity;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.module.common.emv.EmvPackager;

@CommandEntity(code = { 0x1C, 0x05 }, responseClass = EmvTransactionData.EmvTransactionDataResponse.class)
public class EmvTransactionData extends AbstractCommand {

	/**
	 * echo:1024字节<br>
	 */
	@FieldEntity(name = "交易相关数据", index = 0, maxLen = 1024, serializer = ByteArraySerializer.class)
	public byte[] transData;

	public static EmvPackager packager = ISOUtils.newEmvPackager();
	
	public EmvTransactionData(PbocTransContext transContext){
		// Packing happens once, in the constructor, so changes made to the context afterwards do
		// not reach transData.
		this.transData = getPackager().pack(transContext);
	}
	
	public static EmvPackager getPackager(){
		return packager;
	}

	@ResponseEntity
	public final static class EmvTransactionDataResponse extends CommandResponse {

		@FieldEntity(name = "交易相关数据", index = 0, maxLen = 1024, serializer = ByteArraySerializer.class)
		public byte[] params;

		public EmvTransInfo toTransInfo(EmvTransInfo transInfo) {
			// Returns null when the response held no data. Otherwise it unpacks params and also
			// passes the caller's transInfo to unpack.
			if (params == null) {
				return null;
			}

			return EmvTransactionData.getPackager().unpack((params), EmvTransInfo.class, transInfo);
		}
	}

}
