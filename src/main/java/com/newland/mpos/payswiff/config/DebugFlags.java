package com.newland.mpos.payswiff.config;

/**
 * 调试标志声明
 */
public class DebugFlags {

    /**
     * 调试模式标志
     */
    public static final boolean DEBUG = false;
}
