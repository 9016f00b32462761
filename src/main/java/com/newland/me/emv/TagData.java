/*
 * Sends tag data with code 0x1C 0x08 by packing a TransRequestPackage into one byte field, and
 * unpacks the device's reply into an EmvTransInfo. The final static packager serves both the
 * constructor and TagDataResponse, so one instance handles each direction.
 */
package com.newland.me.emv;

import com.newland.me.emv3.TransRequestPackage;
import com.newland.me.codec.ByteArrayCodec;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.module.common.emv.EmvPackager;
import com.newland.mtypex.request.CommandRequest;

@CommandEntity(code={0x1C, 0x08},responseClass=TagData.TagDataResponse.class)
public class TagData extends CommandRequest{

	public final static EmvPackager packager = ISOUtils.newEmvPackager();

	public static EmvPackager getPackager(){
		return packager;
	}

	@CommandField(description = "标签数据", index = 0, maxLength = 1024, codec = ByteArrayCodec.class)
	public byte[] tagData;

	public TagData(TransRequestPackage transRequestPackage){
		// Packing happens here in the constructor, so tagData is fixed from the package's state at
		// this moment.
		tagData = packager.pack(transRequestPackage);
	}

	@ResponseEntity
	public static class TagDataResponse extends CommandResponse{

		@CommandField(description = "交易相关数据", index = 0, maxLength = 1024, codec = ByteArrayCodec.class)
		public byte[] transData;

		public EmvTransInfo unpackTransInfo(){
			// Passes null as the target object, unlike the responses of SecondIssuance and
			// TransactionData.
			return getPackager().unpack(transData,EmvTransInfo.class,null);
		}

	}

}
