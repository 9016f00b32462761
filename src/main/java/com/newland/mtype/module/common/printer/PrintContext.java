/*
 * Immutable MAC check settings of a print job: the algorithm, the working key and the data to
 * check.
 */
package com.newland.mtype.module.common.printer;

import com.newland.mtype.module.common.pin.WorkingKey;

/**
 * The MAC check of a print job: none by default.
 */
public class PrintContext {

	private final PrintMacCheckType algorithm;

	private final WorkingKey workingKey;

	private final byte[] macData;

	public PrintContext(PrintMacCheckType algorithm, WorkingKey workingKey, byte[] macData) {
		this.algorithm = algorithm;
		this.workingKey = workingKey;
		this.macData = macData;
	}

	public static PrintContext defaultContext() {
		// Key and data are null here, so only the algorithm is meaningful.
		return new PrintContext(PrintMacCheckType.MAC_NONE, null, null);
	}

	public PrintMacCheckType getAlgorithm() {
		return algorithm;
	}

	public WorkingKey getWorkingKey() {
		return workingKey;
	}

	public byte[] getMacData() {
		return macData;
	}
}
