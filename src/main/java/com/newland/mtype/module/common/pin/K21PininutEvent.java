/*
 * PIN entry event of the secure processor that adds which card, if any, interrupted the entry.
 * Every constructor forwards to PinInputEvent, and only the four-argument one sets the card state,
 * so getPinState returns null for all other events.
 */
package com.newland.mtype.module.common.pin;

/**
 * A PIN entry event of the secure processor, which can also end because a card was presented.
 */
public class K21PininutEvent extends PinInputEvent {

	/** The card that interrupted the entry. */
	public enum PinState {
		SWIPCARD, ICCARD
	}

	private PinState pinState;

	public K21PininutEvent() {
		super();
	}

	public K21PininutEvent(NotifyStep notifyStep) {
		super(notifyStep);
	}

	public K21PininutEvent(Exception exception) {
		super(exception);
	}

	public K21PininutEvent(byte[] encryptedPin, int inputLength, byte[] ksn) {
		super(encryptedPin, inputLength, ksn);
	}

	/**
	 * Same as the constructor above with the arguments in a different order.
	 */
	public K21PininutEvent(int inputLength, byte[] encryptedPin, byte[] ksn) {
		super(encryptedPin, inputLength, ksn);
	}

	public K21PininutEvent(PinState pinState, int inputLength, byte[] encryptedPin, byte[] ksn) {
		super(encryptedPin, inputLength, ksn);
		this.pinState = pinState;
	}

	public PinState getPinState() {
		return pinState;
	}
}
