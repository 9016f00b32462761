/*
 * Drives one EMV transaction: starting it, feeding it data and decisions, and ending or cancelling
 * it. Like EmvModule, every method is a default that throws UnsupportedOperationException naming
 * itself, so an implementation overrides only the steps it supports. The callbacks of
 * EmvLevel2ControllerExtListener receive this controller together with the current EmvTransInfo,
 * so replies to their requests go through the same instance.
 */
package com.newland.mtype.module.common.emv;

import java.math.BigDecimal;
import java.util.Set;

/**
 * Drives one EMV transaction.
 */
public interface EmvTransController {

	default void setAbort(boolean abort) {
		throw new UnsupportedOperationException("setAbort");
	}

	default void sendEmvData(int tag, byte[] data) {
		throw new UnsupportedOperationException("sendEmvData");
	}

	/**
	 * Unlike sendEmvData, the caller states the length separately from the array.
	 */
	default void sendEmvDataWithLength(int tag, byte[] data, int len) {
		throw new UnsupportedOperationException("sendEmvDataWithLength");
	}

	default byte[] getIccData(int tag) {
		throw new UnsupportedOperationException("getIccData");
	}

	default void sendIccResult(byte[] result) {
		throw new UnsupportedOperationException("sendIccResult");
	}

	/**
	 * Four startEmv overloads exist; they differ in whether a transaction type, subtype or option
	 * is given and in how many amounts are passed.
	 */
	default void startEmv(int transType, int transOption, BigDecimal cashAmount, BigDecimal cashBackAmount, boolean isForceOnline, boolean extraFlag) {
		throw new UnsupportedOperationException("startEmv");
	}

	default EmvTransInfo getTransferInfo(Set<Integer> set) {
		throw new UnsupportedOperationException("getTransferInfo");
	}

	default EmvCardInfo getCardInfo(Set<Integer> tags) {
		throw new UnsupportedOperationException("getCardInfo");
	}

	/**
	 * The shortest overload: two amounts and a forced-online flag, with no transaction type.
	 */
	default void startEmv(BigDecimal authAmount, BigDecimal cashbackAmount, boolean forcedOnline) {
		throw new UnsupportedOperationException("startEmv");
	}

	default void startEmv(int tranType, int tranSubType, BigDecimal authAmount, boolean forcedOnline) {
		throw new UnsupportedOperationException("startEmv");
	}

	default void startEmv(int tranType, int tranSubType, BigDecimal authAmount, BigDecimal otherAuthAmount, boolean forcedOnline) {
		throw new UnsupportedOperationException("startEmv");
	}

	/**
	 * Carries the answer to a transfer confirmation request as a boolean.
	 */
	default void transferConfirm(boolean confirm) {
		throw new UnsupportedOperationException("transferConfirm");
	}

	default void selectApplication(byte[] appId) {
		throw new UnsupportedOperationException("selectApplication");
	}

	default void cancelEmv() {
		throw new UnsupportedOperationException("cancelEmv");
	}

	/**
	 * The overload that takes a flag tells a cancel during an online trade apart from any other
	 * cancel.
	 */
	default void cancelEmv(boolean isOnlineTrade) {
		throw new UnsupportedOperationException("cancelEmv");
	}

	/**
	 * Takes the host reply as a SecondIssuanceRequest and returns the resulting EmvTransInfo.
	 */
	default EmvTransInfo secondIssuance(SecondIssuanceRequest req) {
		throw new UnsupportedOperationException("secondIssuance");
	}

	/**
	 * Passes back a PIN entry result code together with the PIN block bytes.
	 */
	default void sendPinInputResult(int tranResult, byte[] pinBlockData) {
		throw new UnsupportedOperationException("sendPinInputResult");
	}

	default void doEmvFinish(boolean success) {
		throw new UnsupportedOperationException("doEmvFinish");
	}
}
