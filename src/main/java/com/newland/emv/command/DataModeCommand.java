/*
 * Builds command 0x1c 0x09, which sends an EmvDataType and a working mode as two one-byte fields.
 * The reply comes back as raw bytes that the caller reads through getData without any unpacking.
 */
package com.newland.emv.command;

import com.newland.device.codec.ByteArraySerializer;
import com.newland.mtype.module.common.emv.EmvDataType;
import com.newland.mtype.module.common.emv.EmvWorkingMode;
import com.newland.mtypex.serializer.EnumSerializer;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

@CommandEntity(code = { 0x1c, 0x09 }, responseClass = DataModeCommand.DataModeResponse.class)
public class DataModeCommand extends AbstractCommand {
	
	@InstructionField(description = "模式", index = 0, maxLength = 1, fixedLength = 1, serializer = DataModeCommand.DataTypeCodec.class)
	public EmvDataType mode;

	@InstructionField(description = "标识", index = 1, maxLength = 1, fixedLength = 1, serializer = CapkCommand.WorkingModeCodec.class)
	public EmvWorkingMode workingMode;

	public DataModeCommand(EmvDataType mode,EmvWorkingMode workingMode) {
		this.mode=mode;
		this.workingMode=workingMode;
	}
	
	public static class DataTypeCodec extends EnumSerializer{

		public DataTypeCodec() {
			// EmvDataType is written as the one-byte code 1 or 2; unlike WorkingModeCodec, this
			// table has no code 0.
			super(EmvDataType.class, new byte[][]{ {1}, {2}});
		}
	}
	
	@ResponseEntity
	public static class DataModeResponse extends CommandResponse{
		
		@InstructionField(description = "返回数据", index = 0, maxLength = 1024, serializer = ByteArraySerializer.class)
		public byte[] data;
		
		public byte[] getData() {
			// Returns the response's own array, declared up to 1024 bytes, without unpacking or
			// copying it.
			return data;
		}
	}
}
