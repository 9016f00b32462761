/*
 * Battery charge states, one per reply code; each constant's ordinal equals its code, so their
 * order must not change.
 */
package com.newland.mtype;

/**
 * Charge state; rows 00-03 of the battery reply in this order.
 */
public enum BatteryChargeStatus {
	NOT_CHARGING, CHARGING, CHARGE_COMPLETE, NO_BATTERY
}
