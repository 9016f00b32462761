// STAND-IN: entry point of the terminal's native library (NDK); not the real one.
package com.newland.ndk;

/**
 * Stand-in for the entry point of the terminal's native library: hands out its security and system parts.
 */
public class NdkApiManager {

	private static final NdkApiManager INSTANCE = new NdkApiManager();

	private final SecN secN = new SecN();

	private final SysN sysN = new SysN();

	public static NdkApiManager getNdkApiManager() {
		return INSTANCE;
	}

	public SecN getSecN() {
		return secN;
	}

	public SysN getSysN() {
		return sysN;
	}
}
