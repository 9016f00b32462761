// STAND-IN: the system calls of the terminal's native library (NDK); not the real one.
package com.newland.ndk;

/**
 * Stand-in for the system calls of the terminal's native library: the library version is the
 * setting newland.standin.ndk.version; without it the call fails with -1.
 */
public class SysN {

	public int NDK_Getlibver(byte[] version) {
		String v = System.getProperty("newland.standin.ndk.version");
		if (v == null) {
			return -1;
		}
		byte[] b = v.getBytes();
		System.arraycopy(b, 0, version, 0, Math.min(b.length, version.length));
		return 0;
	}
}
