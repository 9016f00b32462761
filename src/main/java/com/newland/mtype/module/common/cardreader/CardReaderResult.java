/*
 * Immutable holder for a blocking search result: the readers that saw a card, plus a result type
 * and its data.
 */
package com.newland.mtype.module.common.cardreader;

import com.newland.mtype.ModuleType;

/**
 * The outcome of a card search: the readers that saw a card, the kind of result and its data.
 */
public class CardReaderResult {

	private final ModuleType[] moduleTypes;

	/**
	 * The meaning of the result type and the layout of the data depend on the device; here they
	 * are only stored.
	 */
	private final int resultType;

	private final byte[] resultData;

	public CardReaderResult(ModuleType[] moduleTypes, int resultType, byte[] resultData) {
		this.moduleTypes = moduleTypes;
		this.resultType = resultType;
		this.resultData = resultData;
	}

	public ModuleType[] getModuleTypes() {
		return moduleTypes;
	}

	public int getResultType() {
		return resultType;
	}

	/**
	 * Returns the stored array itself, so changes made by the caller show up here.
	 */
	public byte[] getResultData() {
		return resultData;
	}
}
