/*
 * Three slot states: no card, a card inserted, or a card powered.
 */
package com.newland.mtype.module.common.iccard;

/**
 * Slot states, state bytes 0-2.
 */
public enum ICCardSlotState {
	NO_CARD, CARD_INSERTED, CARD_POWERED
}
