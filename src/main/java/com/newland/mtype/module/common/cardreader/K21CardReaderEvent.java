/*
 * Event of a card read on the secure processor. Each constructor sets exactly one of status,
 * result or exception and leaves the others at 0 or null. Because isSuccess checks only the
 * exception, a status event also reports success.
 */
package com.newland.mtype.module.common.cardreader;

import com.newland.mtype.event.AbstractDeviceEvent;

/**
 * A card read of the secure processor: an intermediate status, the final result, or the failure.
 */
public class K21CardReaderEvent extends AbstractDeviceEvent {

	private int status;

	private OpenCardReaderResult result;

	private Exception exception;

	/**
	 * The source is always null, and the name is fixed as "cardreader.k21".
	 */
	public K21CardReaderEvent() {
		super(null, "cardreader.k21");
	}

	public K21CardReaderEvent(int status) {
		this();
		this.status = status;
	}

	public K21CardReaderEvent(OpenCardReaderResult result) {
		this();
		this.result = result;
	}

	public K21CardReaderEvent(Exception exception) {
		this();
		this.exception = exception;
	}

	public int getStatus() {
		return status;
	}

	public OpenCardReaderResult getOpenCardReaderResult() {
		return result;
	}

	public Exception getException() {
		return exception;
	}

	/**
	 * Also true for a status-only event; check getOpenCardReaderResult for null before reading a
	 * result.
	 */
	public boolean isSuccess() {
		return exception == null;
	}
}
