/*
 * Device event of a PIN entry, built by passing null and "pininput" to AbstractDeviceEvent. One
 * object carries one of three things: a key step, an exception, or the encrypted PIN with its
 * length and KSN. isSuccess only checks that no exception is set, so step events also count as
 * successful.
 */
package com.newland.mtype.module.common.pin;

import com.newland.mtype.event.AbstractDeviceEvent;

/**
 * A step or the end of a PIN entry: a key pressed, the encrypted PIN, or the failure.
 */
public class PinInputEvent extends AbstractDeviceEvent {

	/** A key the user pressed during entry. */
	public enum NotifyStep {
		ENTER, BACKSPACE, CLEAR
	}

	private NotifyStep notifyStep;

	private byte[] encryptedPin;

	private int inputLength;

	private byte[] ksn;

	private Exception exception;

	/**
	 * Stays 0 unless setReturnCode is called, because no constructor sets it.
	 */
	private int returnCode;

	public PinInputEvent() {
		super(null, "pininput");
	}

	public PinInputEvent(NotifyStep notifyStep) {
		// Chains to the no-argument constructor, so every event gets the same name.
		this();
		this.notifyStep = notifyStep;
	}

	public PinInputEvent(Exception exception) {
		this();
		this.exception = exception;
	}

	public PinInputEvent(byte[] encryptedPin, int inputLength, byte[] ksn) {
		this();
		this.encryptedPin = encryptedPin;
		this.inputLength = inputLength;
		this.ksn = ksn;
	}

	/** The same event in the argument order of the secure-processor and PIN pad modules. */
	public PinInputEvent(int inputLength, byte[] encryptedPin, byte[] ksn) {
		this(encryptedPin, inputLength, ksn);
	}

	public NotifyStep getNotifyStep() {
		return notifyStep;
	}

	public byte[] getEncryptedPin() {
		return encryptedPin;
	}

	public int getInputLength() {
		return inputLength;
	}

	public byte[] getKsn() {
		return ksn;
	}

	public Exception getException() {
		return exception;
	}

	public boolean isSuccess() {
		return exception == null;
	}

	public int getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}
}
