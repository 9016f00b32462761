/*
 * Immutable result of finding or powering a contactless card. The atqa field also holds the ATS
 * when that is the answer, and the arrays are kept as given.
 */
package com.newland.mtype.module.common.rfcard;

/**
 * A contactless card found or powered on: its kind, serial number and answer (ATQA or ATS).
 */
public class RFResult {

	private final RFCardType rfCardType;

	private final byte[] cardSerialNo;

	private final byte[] atqa;

	public RFResult(RFCardType rfCardType, byte[] cardSerialNo, byte[] atqa) {
		this.rfCardType = rfCardType;
		this.cardSerialNo = cardSerialNo;
		this.atqa = atqa;
	}

	public RFCardType getRfCardType() {
		return rfCardType;
	}

	public byte[] getCardSerialNo() {
		return cardSerialNo;
	}

	public byte[] getAtqa() {
		return atqa;
	}
}
