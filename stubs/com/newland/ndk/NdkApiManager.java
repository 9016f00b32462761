// STAND-IN: entry point of the terminal's native library (NDK); not the real one.
package com.newland.ndk;

/**
 * Stand-in for the entry point of the terminal's native library: hands out its security part.
 */
public class NdkApiManager {

	private static final NdkApiManager INSTANCE = new NdkApiManager();

	private final SecN secN = new SecN();

	public static NdkApiManager getNdkApiManager() {
		return INSTANCE;
	}

	public SecN getSecN() {
		return secN;
	}
}
