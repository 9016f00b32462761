/*
 * Builds command 0x1c 0x08 by packing a TransRequestPackage into tagData at construction, and
 * reads an EmvTransInfo back from the reply. The class keeps its own final static packager. The
 * constructor uses it to pack, and TagDataResponse reaches it through getPackager to unpack.
 */
package com.newland.emv.command;

import com.newland.device.codec.ByteArraySerializer;
import com.newland.me.emv3.TransRequestPackage;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.EmvWorkingMode;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.module.common.emv.EmvPackager;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * 28 equals 0x1c, the same first code byte that the other commands in this package use.
 */
@CommandEntity(code = { 28, 0x08 }, responseClass = TagDataCommand.TagDataResponse.class)
public class TagDataCommand extends AbstractCommand {

	@InstructionField(description = "标签数据", index = 0, maxLength = 1024, serializer = ByteArraySerializer.class)
	public byte[] tagData;

	@InstructionField(description = "标识", index = 1, maxLength = 1, fixedLength = 1, serializer = CapkCommand.WorkingModeCodec.class)
	public EmvWorkingMode emvAlgorithmType;

	public static final EmvPackager packager = ISOUtils.newEmvPackager();

	public TagDataCommand(EmvWorkingMode mode, TransRequestPackage transRequest) {
		// The request is packed immediately, so later edits to transRequest are not part of this
		// command.
		tagData = packager.pack(transRequest);
		this.emvAlgorithmType = mode;
	}

	public static EmvPackager getPackager() {
		return packager;
	}

	@ResponseEntity
	public static class TagDataResponse extends CommandResponse {

		@InstructionField(description = "交易相关数据", index = 0, maxLength = 1024, serializer = ByteArraySerializer.class)
		public byte[] transData;

		public EmvTransInfo toTransInfo() {
			// Passes null in the packager's third position, where the other toTransInfo methods
			// pass a caller-supplied EmvTransInfo.
			return getPackager().unpack(transData, EmvTransInfo.class, null);
		}
	}
}
