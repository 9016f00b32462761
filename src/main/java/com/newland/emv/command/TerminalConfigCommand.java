/*
 * Builds command 0x1c 0x03 by packing a TerminalConfig into tag bytes at construction and sending
 * them with the working mode. The reply type adds no fields, so callers can read only what
 * CommandResponse provides.
 */
package com.newland.emv.command;

import com.newland.device.codec.ByteArraySerializer;
import com.newland.mtype.module.common.emv.EmvWorkingMode;
import com.newland.mtype.module.common.emv.TerminalConfig;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.module.common.emv.EmvPackager;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

@CommandEntity(code = { 0x1c, 0x03 }, responseClass = TerminalConfigCommand.TerminalConfigResponse.class)
public class TerminalConfigCommand extends AbstractCommand {

	// Used only by this class's constructor; unlike the other packing commands, this class has no
	// getPackager accessor.
	public static final EmvPackager packager = ISOUtils.newEmvPackager();

	/**
	 * TAG标签参数详细
	 */
	@InstructionField(description = "标签数据", index = 0, maxLength = 1024, serializer = ByteArraySerializer.class)
	public byte[] tagData;

	@InstructionField(description = "标识", index = 1, maxLength = 1, fixedLength = 1, serializer = CapkCommand.WorkingModeCodec.class)
	public EmvWorkingMode emvAlgorithmType;

	public TerminalConfigCommand(EmvWorkingMode mode, TerminalConfig config) {
		// The config is packed immediately, so edits made to it after construction are not sent.
		tagData = packager.pack(config);
		this.emvAlgorithmType = mode;
	}

	@ResponseEntity
	public final static class TerminalConfigResponse extends CommandResponse {
	}
}
