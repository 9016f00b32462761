package com.newland.device.impl;

import com.newland.mtypex.protocol.CommandHandler;

/**
 * Handler of a command whose exchange has intermediate replies before the last one; those replies
 * are read into the intermediate class its annotation names.
 */
public class DefaultCommandHandler implements CommandHandler {
}
