/*
 * Builds command 0x1c 0x05 by packing EmvTransParams into transData with a static packager at
 * construction, alongside the working mode. TransParamResponse names its payload params rather
 * than transData. It unpacks those bytes into an EmvTransInfo through getPackager, handing the
 * caller's EmvTransInfo to the packager.
 */
package com.newland.emv.command;

import com.newland.device.codec.ByteArraySerializer;
import com.newland.me.emv3.EmvTransParams;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.EmvWorkingMode;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.module.common.emv.EmvPackager;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

@CommandEntity(code = { 0x1c, 0x05 }, responseClass = TransParamCommand.TransParamResponse.class)
public class TransParamCommand extends AbstractCommand {
	
	// 交易相关数据
	@InstructionField(description = "交易相关数据", index = 0, maxLength = 1024, serializer = ByteArraySerializer.class)
	public byte[] transData;
	
	// Static and not final, shared by the constructor and by the response's toTransInfo.
	public static EmvPackager packager=ISOUtils.newEmvPackager();

	// 标识
	@InstructionField(description = "标识", index = 1, maxLength = 1, fixedLength = 1, serializer = CapkCommand.WorkingModeCodec.class)
	public EmvWorkingMode emvAlgorithmType;

	public TransParamCommand(EmvWorkingMode mode,EmvTransParams emvtransParams) {
		// Packed once at construction, so later edits to emvtransParams do not reach transData.
		transData=packager.pack(emvtransParams);
		this.emvAlgorithmType=mode;
	}
	
	public static EmvPackager getPackager() {
		return packager;
	}
	
	@ResponseEntity
	public final static class TransParamResponse extends CommandResponse {
		
		/**
		 * 交易相关数据
		 */
		@InstructionField(description = "交易相关数据", index = 0, maxLength = 1024, serializer = ByteArraySerializer.class)
		public byte[] params;
		
		public EmvTransInfo toTransInfo(EmvTransInfo src){
			// src is forwarded unchanged as the packager's third argument; passing null makes the
			// call match TagDataResponse's.
			return getPackager().unpack(params, EmvTransInfo.class, src);
		}
	}
}
