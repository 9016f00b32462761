// STAND-IN: the key check value structure of the terminal's native security library; not the real one.
package com.newland.ndk.h;

/**
 * Stand-in for the native security library's check value structure: the check mode asked for and
 * the check value filled in.
 */
public class ST_SEC_KCV_INFO {

	public int nCheckMode;

	public byte[] sCheckBuf = new byte[16];
}
