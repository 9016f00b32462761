package com.newland.mpos.payswiff.me.command;

import com.newland.mtypex.message.InstructionHandler;

/**
 * Handler of a command whose exchange has intermediate replies before the last one.
 */
public class DefaultInstructionHandler implements InstructionHandler {
}
