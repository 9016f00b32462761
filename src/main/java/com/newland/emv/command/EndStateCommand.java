/*
 * Builds command 0x1c 0x07, which reports an end state as one byte together with the working mode.
 * Its response type declares no fields of its own.
 */
package com.newland.emv.command;

import com.newland.me.codec.ByteCodec;
import com.newland.mtype.module.common.emv.EmvWorkingMode;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

@CommandEntity(code = { 0x1c, 0x07 }, responseClass = EndStateCommand.EndStateResponse.class)
public class EndStateCommand extends AbstractCommand {

	@InstructionField(description = "结束状态", index = 0, maxLength = 1, fixedLength = 1, serializer = ByteCodec.class)
	public byte endState;

	@InstructionField(description = "标识", index = 1, maxLength = 1, fixedLength = 1, serializer = CapkCommand.WorkingModeCodec.class)
	public EmvWorkingMode emvAlgorithmType;

	// The byte is passed through unchanged, so values other than the 0 and 1 produced by the
	// boolean overload can also be sent.
	public EndStateCommand(EmvWorkingMode emvAlgorithmType,byte endState) {
		this.endState = endState;
		this.emvAlgorithmType=emvAlgorithmType;
	}
	
	public EndStateCommand(EmvWorkingMode emvAlgorithmType,boolean endState) {
		// true 对应 0，false 对应 1
		this.endState = (byte) (endState?0:1);
		this.emvAlgorithmType=emvAlgorithmType;
	}
	
	@ResponseEntity
	public final static class EndStateResponse extends CommandResponse {

	}
}
