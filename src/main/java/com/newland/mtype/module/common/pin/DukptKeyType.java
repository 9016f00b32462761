/*
 * The constants are named after their codes, _01 through _06.
 */
package com.newland.mtype.module.common.pin;

/**
 * DUKPT key slots, codes 01-06.
 */
public enum DukptKeyType {
	_01, _02, _03, _04, _05, _06
}
