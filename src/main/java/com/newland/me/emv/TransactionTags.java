/*
 * Sends a caller-encoded tag list with code 0x1C 0x04 and reads the device's reply, which the
 * response can unpack either as EmvCardInfo or as EmvTransInfo from the same transData bytes. Both
 * decodes use the static emvpackager; the request side stores its bytes unchanged and never packs.
 */
package com.newland.me.emv;

import com.newland.me.codec.ByteArrayCodec;
import com.newland.mtype.module.common.emv.EmvCardInfo;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.module.common.emv.EmvPackager;
import com.newland.mtypex.request.CommandRequest;

/**
 * transaction tags
 */

@CommandEntity(code = { 0x1C, 0x04 }, responseClass = TransactionTags.TransactionTagsResponse.class)
public class TransactionTags extends CommandRequest {

	// Public and not final; getPackager reads it on every call, so a replacement takes effect for
	// later responses.
	public static EmvPackager emvpackager = ISOUtils.newEmvPackager();

	@CommandField(description = "交易相关标签列表对象", index = 0, maxLength = 1024, codec = ByteArrayCodec.class)
	public byte[] transTags;

	public TransactionTags(byte[] transTags){
		this.transTags = transTags;
	}

	public static EmvPackager getPackager(){
		return emvpackager;
	}

	@ResponseEntity
	public final static class TransactionTagsResponse extends CommandResponse {

		@CommandField(description = "交易相关数据", index = 0, maxLength = 1024, codec = ByteArrayCodec.class)
		public byte[] transData;

		public EmvCardInfo unpackCardInfo(){
			return getPackager().unpack(transData,EmvCardInfo.class,null);
		}

		/**
		 * Passes the caller's EmvTransInfo as the target, while unpackCardInfo passes null.
		 */
		public EmvTransInfo unpackTransInfo(EmvTransInfo emvTransInfo){
			return getPackager().unpack(transData,EmvTransInfo.class,emvTransInfo);
		}
	}

}
