/*
 * Parses a properties stream into a version number and two ordered lists: AID configurations and
 * CA public keys, each unpacked from hex. The getters hand these out as new arrays. load must run
 * before the getters return anything. A second load appends to the lists already held instead of
 * replacing them.
 */
package com.newland.me.emv.level2;

import com.newland.mtype.module.common.emv.AIDConfig;
import com.newland.mtype.module.common.emv.CAPublicKey;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.module.common.emv.EmvPackager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Reads the module's parameter file (asset aid_capk.app): "version" and, numbered from 1,
 * "aid.N" and "capk.N", each the hex of the data set in the EMV packager's TLV form.
 */
public class EmvConfigLoader {

	/**
	 * One packager is shared by every loader and is used here only to unpack.
	 */
	private static final EmvPackager PACKAGER = ISOUtils.newEmvPackager();

	private int version = -1;
	private final List<AIDConfig> aids = new ArrayList<AIDConfig>();
	private final List<CAPublicKey> keys = new ArrayList<CAPublicKey>();

	public void load(InputStream is) {
		Properties p = new Properties();
		try {
			p.load(is);
		} catch (IOException e) {
			throw new IllegalArgumentException("cannot read emv config", e);
		}
		// A missing version gives -1, the same value as before any load. A value that is not a
		// number throws NumberFormatException out of load.
		version = Integer.parseInt(p.getProperty("version", "-1").trim());
		// Numbering stops at the first gap: with aid.1, aid.2 and aid.4 present, only the first
		// two entries load. The same holds for capk below.
		for (int i = 1; p.getProperty("aid." + i) != null; i++) {
			aids.add(PACKAGER.unpack(ISOUtils.hex2byte(p.getProperty("aid." + i).trim()), AIDConfig.class, null));
		}
		for (int i = 1; p.getProperty("capk." + i) != null; i++) {
			keys.add(PACKAGER.unpack(ISOUtils.hex2byte(p.getProperty("capk." + i).trim()), CAPublicKey.class, null));
		}
	}

	public int getVersion() {
		return version;
	}

	public AIDConfig[] getAids() {
		return aids.toArray(new AIDConfig[0]);
	}

	public CAPublicKey[] getKeys() {
		return keys.toArray(new CAPublicKey[0]);
	}
}
