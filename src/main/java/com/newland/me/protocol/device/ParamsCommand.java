/*
 * Asks the device for parameter values by tag with code 0x1D 0x07 and offers the reply as a
 * TLVPackage.
 */
package com.newland.me.protocol.device;

import com.newland.me.codec.ByteArrayCodec;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.request.CommandRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 参数获取指令
 * 
 *
 */
@CommandEntity(code = { 0X1D, 0X07 }, responseClass = ParamsCommand.ParamsResponse.class)
public class ParamsCommand extends CommandRequest {
	/**
	 * 参数标签列表
	 */
	@CommandField(description = "参数类型", index = 0, maxLength = 1024, codec = ByteArrayCodec.class)
	public byte[] params;

	// Each tag is packed into three bytes and appended in order, so two tags give a 6-byte array
	// and no tags give an empty one; a 1024-byte field fits at most 341 tags.
	public ParamsCommand(int[] tags) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		for (int tag : tags) {
			byte[] tagbytes = ISOUtils.packIntToBytes(tag, 3, true);
			try {
				baos.write(tagbytes);
			} catch (IOException e) {
				// it will not happen
			}
		}
		params = baos.toByteArray();

	}

	@ResponseEntity
	public static class ParamsResponse extends CommandResponse {

		@CommandField(description = "参数数据内容",index= 0,maxLength =1024,codec = ByteArrayCodec.class)
		public byte[] paramsContent;

		public TLVPackage toTlvPackage(){
			TLVPackage tlvPackage = ISOUtils.newTlvPackage();
			// A reply with no content yields an empty package rather than null.
			if(paramsContent!=null){
				tlvPackage.unpack(paramsContent);
			}
			return tlvPackage;
		}
		
	}

}
