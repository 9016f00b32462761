package com.newland.mtype.module.common.emv;

/**
 * Terminal parameters sent to the EMV kernel as a data set.
 */
public class TerminalConfig extends AbstractEmvPackage {
}
