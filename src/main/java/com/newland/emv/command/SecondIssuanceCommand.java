/*
 * Builds command 0x1c 0x06 by packing a SecondIssuanceRequest into transData at construction time
 * with a static packager, and sends it with the working mode. The response's toTransInfo unpacks
 * the returned bytes into an EmvTransInfo through the same packager. It hands the caller-supplied
 * EmvTransInfo to the packager as its third argument.
 */
package com.newland.emv.command;

import com.newland.device.codec.ByteArraySerializer;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.EmvWorkingMode;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.module.common.emv.EmvPackager;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

@CommandEntity(code = { 0x1c, 0x06 }, responseClass = SecondIssuanceCommand.SecondIssuanceResponse.class)
public class SecondIssuanceCommand extends AbstractCommand {

	// 交易相关数据
	@InstructionField(description = "交易相关数据", index = 0, maxLength = 1024, serializer = ByteArraySerializer.class)
	public byte[] transData;

	// Static but not final. The constructor reads it directly, and SecondIssuanceResponse reads it
	// through getPackager.
	public static EmvPackager packager = ISOUtils.newEmvPackager();

	// 标识
	@InstructionField(description = "标识", index = 1, maxLength = 1, fixedLength = 1, serializer = CapkCommand.WorkingModeCodec.class)
	public EmvWorkingMode emvAlgorithmType;

	public SecondIssuanceCommand(EmvWorkingMode mode, SecondIssuanceRequest issuanceRequest) {
		// Packing happens once, here, so changes made to issuanceRequest after construction do not
		// reach transData.
		transData = packager.pack(issuanceRequest);
		this.emvAlgorithmType = mode;
	}

	public static EmvPackager getPackager() {
		return packager;
	}

	@ResponseEntity
	public final static class SecondIssuanceResponse extends CommandResponse {

		/**
		 * 交易相关数据
		 */
		@InstructionField(description = "交易相关数据", index = 0, maxLength = 1024, serializer = ByteArraySerializer.class)
		public byte[] transData;

		public EmvTransInfo toTransInfo(EmvTransInfo src) {
			// src is passed straight to the packager, while TagDataResponse passes null in the
			// same position.
			return getPackager().unpack(transData, EmvTransInfo.class, src);
		}
	}
}
