/*
 * Final event of a wait for a card. A success carries an OpenCardReaderResult, optionally with a
 * result type and data, while a failure carries only the exception.
 */
package com.newland.mtype.module.common.cardreader;

import com.newland.mtype.ModuleType;
import com.newland.mtype.event.AbstractDeviceEvent;

/**
 * The end of a wait for a card: the readers that saw one, or the failure; no result means the
 * wait was called off.
 */
public class OpenCardReaderEvent extends AbstractDeviceEvent {

	private OpenCardReaderResult result;

	private int resultType;

	private byte[] resultData;

	private Exception exception;

	/**
	 * A cancelled wait uses this constructor: it has neither a result nor an exception.
	 */
	public OpenCardReaderEvent() {
		super(null, "cardreader.open");
	}

	public OpenCardReaderEvent(OpenCardReaderResult result) {
		this();
		this.result = result;
	}

	/**
	 * Wraps the reader list in a new OpenCardReaderResult.
	 */
	public OpenCardReaderEvent(ModuleType[] moduleTypes) {
		this(new OpenCardReaderResult(moduleTypes));
	}

	/**
	 * Chains through the reader-list constructor, so the result is always set before the type and
	 * data.
	 */
	public OpenCardReaderEvent(ModuleType[] moduleTypes, int resultType, byte[] resultData) {
		this(moduleTypes);
		this.resultType = resultType;
		this.resultData = resultData;
	}

	public OpenCardReaderEvent(Exception exception) {
		this();
		this.exception = exception;
	}

	public OpenCardReaderResult getOpenCardReaderResult() {
		return result;
	}

	public int getResultType() {
		return resultType;
	}

	public byte[] getResultData() {
		return resultData;
	}

	public Exception getException() {
		return exception;
	}

	/**
	 * Also true for a cancelled wait; a null getOpenCardReaderResult separates a cancel from a
	 * card found.
	 */
	public boolean isSuccess() {
		return exception == null;
	}
}
