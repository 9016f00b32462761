// STAND-IN: the security calls of the terminal's native library (NDK); not the real one.
package com.newland.ndk;

import com.newland.mtype.util.ISOUtils;
import com.newland.ndk.h.ST_SEC_KCV_INFO;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the security calls of the terminal's native library: key tables per owner, a key
 * being the setting newland.standin.ndk.key.&lt;owner&gt;.&lt;type&gt;.&lt;index&gt; (hex; none set
 * means no key, reported as -1), check values and ECB encryption with triple DES. Calls return 0
 * on success.
 */
public class SecN {

	private String owner = "*";

	public synchronized int NDK_SecSetKeyOwner(String owner) {
		this.owner = owner;
		return 0;
	}

	public synchronized int NDK_SecGetKcv(byte keyType, byte index, ST_SEC_KCV_INFO info) {
		byte[] kcv = encrypt(keyType, index, new byte[8]);
		if (kcv == null) {
			return -1;
		}
		System.arraycopy(kcv, 0, info.sCheckBuf, 0, kcv.length);
		return 0;
	}

	public synchronized int NDK_SecCalcDes(byte keyType, byte index, byte[] data, int dataLen, byte[] out, byte mode) {
		byte[] in = new byte[dataLen];
		System.arraycopy(data, 0, in, 0, dataLen);
		byte[] result = encrypt(keyType, index, in);
		if (result == null) {
			return -1;
		}
		System.arraycopy(result, 0, out, 0, Math.min(out.length, result.length));
		return 0;
	}

	private byte[] encrypt(byte keyType, byte index, byte[] data) {
		String hex = System.getProperty("newland.standin.ndk.key." + owner + "." + (keyType & 0xFF) + "." + (index & 0xFF));
		if (hex == null || data.length % 8 != 0) {
			return null;
		}
		try {
			byte[] key = ISOUtils.hex2byte(hex);
			Cipher des = Cipher.getInstance("DESede/ECB/NoPadding");
			des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"));
			return des.doFinal(data);
		} catch (Exception e) {
			return null;
		}
	}
}
