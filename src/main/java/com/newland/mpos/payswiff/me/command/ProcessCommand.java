/*
 * Defines command 1D 0B, which sends a single 1-byte action code to the terminal and expects a
 * response with no fields.
 */
package com.newland.mpos.payswiff.me.command;

import com.newland.mpos.payswiff.me.protocol.serializer.IntSerializer;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.meta.FieldEntity;

/**
 * 功能：主动操作命令,指示终端需要作的一些指令下传<br/>
 */
@CommandEntity(code = {0x1D, 0x0B}, responseClass = ProcessCommand.ProcessCommandResponse.class)
public class ProcessCommand extends AbstractCommand {

	@FieldEntity(name = "行为指示", index = 0, maxLen = 1, fixedLen = 1, serializer = IntSerializer.class)
	public int cmd;

	public ProcessCommand(int cmd) {
		this.cmd = cmd;
	}

	// Shortcut for action code 1. ofCommandTwo does the same for code 2, and any other code goes
	// through the constructor.
	public static ProcessCommand ofCommandOne(){
		return new ProcessCommand(1);
	}

	public static ProcessCommand ofCommandTwo(){
		return new ProcessCommand(2);
	}

	public static class ProcessCommandResponse extends CommandResponse {

	}
}
