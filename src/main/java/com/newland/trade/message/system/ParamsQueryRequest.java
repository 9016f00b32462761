/*
 * Packet for sub-command 0x1D 0x07 that queries device parameters by tag. The constructor packs
 * the requested tags into one byte array, and the raw bytes in the response are unpacked as a TLV
 * package.
 */
package com.newland.trade.message.system;

import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.command.Field;
import com.newland.mtypex.command.ResponseDefinition;
import com.newland.mtypex.command.ResponsePacket;
import com.newland.mtypex.command.SubCommand;
import com.newland.mtypex.device.Packet;
import com.newland.device.codec.ByteArraySerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 方法:外设参数查询请求 指令: 29 子指令: 0x07
 */
@SubCommand(value = { 0x1D, 0x07 }, resp = ParamsQueryRequest.ParamsQueryResponse.class)
public class ParamsQueryRequest extends Packet {

	@Field(name = "参数类型", index = 0, maxLength = 4000, serializer = ByteArraySerializer.class)
	public byte[] params;

	@ResponseDefinition
	public static class ParamsQueryResponse extends ResponsePacket {
		@Field(name = "参数数据内容", index = 0, maxLength = 4000, serializer = ByteArraySerializer.class)
		public byte[] paramsContent;
		
		/**
		 * Builds a new TLVPackage on each call; when paramsContent is null it returns an empty
		 * package rather than null.
		 */
		public TLVPackage getTlvPackage(){
			TLVPackage tlvp = ISOUtils.newTlvPackage();
			if(paramsContent!=null){
				tlvp.unpack(paramsContent);
			}
			return tlvp;
		}
		
	}

	public ParamsQueryRequest(int[] tags) {
		boolean flag = true;
		// Each tag is packed into 3 bytes by ISOUtils.packIntToBytes, so n tags give 3n bytes; for
		// example, two tags give a 6-byte params field.
		int d = 3;
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		for (int tag : tags) {
			byte[] tagByte = ISOUtils.packIntToBytes(tag, d, flag);
			// ByteArrayOutputStream.write is declared to throw IOException but writes only to
			// memory, so this catch exists only for the checked exception.
			try {
				outputStream.write(tagByte);
			} catch (IOException e) {
			}
		}
		params = outputStream.toByteArray();
	}

}
