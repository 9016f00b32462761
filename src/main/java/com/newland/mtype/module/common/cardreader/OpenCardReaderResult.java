/*
 * Immutable list of the readers on which a card was found.
 */
package com.newland.mtype.module.common.cardreader;

import com.newland.mtype.ModuleType;

/**
 * The readers on which a card was found.
 */
public class OpenCardReaderResult {

	private final ModuleType[] responseCardTypes;

	/**
	 * The array is stored as given, with no copy and no null check.
	 */
	public OpenCardReaderResult(ModuleType[] responseCardTypes) {
		this.responseCardTypes = responseCardTypes;
	}

	public ModuleType[] getResponseCardTypes() {
		return responseCardTypes;
	}
}
