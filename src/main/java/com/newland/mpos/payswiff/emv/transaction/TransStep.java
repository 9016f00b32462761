/*
 * Names the steps of an EMV transaction, and nextStep walks a caller's list of them. defaultSteps
 * wraps its list so it cannot be changed.
 */
package com.newland.mpos.payswiff.emv.transaction;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The steps of an EMV transaction. The device runs the steps of the list in order; ONLINE and
 * SECOND_ISSUANCE follow ACCEPTED on the host's side and are not in the list.
 */
public enum TransStep {
	IDLE, START, TRANSFER_CONFIRM, CARD_READ, ACCEPTED, FALLBACK_CONFIRM, ONLINE, SECOND_ISSUANCE, FINISHED;

	public static List<TransStep> defaultSteps() {
		return Collections.unmodifiableList(Arrays.asList(START, TRANSFER_CONFIRM, CARD_READ, ACCEPTED, FINISHED));
	}

	/** The step after this one in steps: the first one from IDLE, null after the last. */
	public TransStep nextStep(List<TransStep> steps) {
		if (this == IDLE) {
			// IDLE is handled first, so it always starts at the head of the list, even when the
			// list contains IDLE.
			return steps.isEmpty() ? null : steps.get(0);
		}
		int i = steps.indexOf(this);
		// A step missing from the list, or the last step, returns null. In the default list
		// FINISHED and ONLINE give null, and CARD_READ gives ACCEPTED.
		return i < 0 || i + 1 >= steps.size() ? null : steps.get(i + 1);
	}
}
