/*
 * Maps each CommandCode to the type byte and id byte that identify it, built once when the class
 * loads. Callers look up a code in getCommandMap and pass both bytes, in that order, to
 * CommandMessage's constructor.
 */
package com.tortebex.easylink.c;

import java.util.EnumMap;
import java.util.Map;

/**
 * Type and id of each command the client sends.
 */
public class CommandTable {
    public enum CommandCode {
        CMD_COMM_CONNECT,
        CMD_COMM_DISCONNECT
    }

    /**
     * EnumMap keeps the entries in declaration order of CommandCode; a code with no entry returns
     * null from get.
     */
    private static final Map<CommandCode, CommandTable> COMMAND_MAP = new EnumMap<>(CommandCode.class);

    static {
        COMMAND_MAP.put(CommandCode.CMD_COMM_CONNECT, new CommandTable((byte) 0x01, (byte) 0x01));
        COMMAND_MAP.put(CommandCode.CMD_COMM_DISCONNECT, new CommandTable((byte) 0x01, (byte) 0x02));
    }

    private final byte commandType;
    private final byte commandId;

    private CommandTable(byte commandType, byte commandId) {
        this.commandType = commandType;
        this.commandId = commandId;
    }

    /**
     * Returns the map itself, not a copy.
     */
    public static Map<CommandCode, CommandTable> getCommandMap() {
        return COMMAND_MAP;
    }

    public byte getCommandType() {
        return commandType;
    }

    public byte getCommandId() {
        return commandId;
    }
}
