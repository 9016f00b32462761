/*
 * Buzzer module: sounds a number of beeps and reports which module it is.
 */
package com.newland.mtype.module.common.buzzer;

import com.newland.mtype.ModuleType;

/**
 * The buzzer.
 */
public interface Buzzer {

	/**
	 * All four values are passed to the device as they are given.
	 */
	void call(int callTimes,int voice,int callInitoPeriod,int callPeriod);

	String getExModuleType();

	ModuleType getStandardModuleType();

	boolean isStandardModule();
}
