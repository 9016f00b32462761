/*
 * Builds command 0x1c 0x04, sending a caller-built byte list of tags to query together with the
 * working mode. The reply can be read as either card information or transaction information.
 * Unlike the other commands that send a payload, the constructor stores the tag bytes as given
 * instead of packing an object. The static packager is used only by the response, through
 * getPackager, to unpack the same transData into EmvCardInfo or EmvTransInfo.
 */
package com.newland.emv.command;

import com.newland.device.codec.ByteArraySerializer;
import com.newland.mtype.module.common.emv.EmvCardInfo;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.EmvWorkingMode;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.module.common.emv.EmvPackager;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

@CommandEntity(code = { 0x1c, 0x04 }, responseClass = TransTagsCommand.TransDataResponse.class)
public class TransTagsCommand extends AbstractCommand {

	// Static and not final; in this file only the response's conversions read it, through
	// getPackager.
	public static EmvPackager emvpackager = ISOUtils.newEmvPackager();
	
	@InstructionField(description = "交易相关标签列表对象", index = 0, maxLength = 1024, serializer = ByteArraySerializer.class)
	public byte[] transTags;

	@InstructionField(description = "标识", index = 1, maxLength = 1, fixedLength = 1, serializer = CapkCommand.WorkingModeCodec.class)
	public EmvWorkingMode emvAlgorithmType;
	
	public TransTagsCommand(EmvWorkingMode mode, byte[] tagsQueryList) {
		// The same array is stored without packing or copying, so the caller must build it in the
		// format the command expects.
		this.transTags=tagsQueryList;
		this.emvAlgorithmType=mode;
	}
	
	/**
	 * 获取emv打包器
	 */
	public static EmvPackager getPackager(){
		return emvpackager;
	}
	
	@ResponseEntity
	public final static class TransDataResponse extends CommandResponse {
		
		/**
		 * 交易相关数据
		 */
		@InstructionField(description = "交易相关数据", index = 0, maxLength = 1024, serializer = ByteArraySerializer.class)
		public byte[] transData;
		
		/**
		 * 将获取到的交易数据拆包成{@link EmvCardInfo}对象
		 */
		public EmvCardInfo toCardInfo(){
			// Both conversions read the same transData, so either one can be called on a single
			// reply. This one passes null as the packager's third argument.
			EmvPackager packager = getPackager();
			return packager.unpack(transData, EmvCardInfo.class,null);
		}
		/**
		 * 将获取到的交易数据拆包成{@link EmvTransInfo}对象
		 */
		public EmvTransInfo toTransInfo(EmvTransInfo src){
			// src is forwarded to the packager, whereas toCardInfo passes null in that position.
			return getPackager().unpack(transData, EmvTransInfo.class,src);
		}
	}
}
