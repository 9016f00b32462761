/*
 * Immutable account number and card holder name from a swipe, both kept as given.
 */
package com.newland.mtype.module.common.swiper;

/**
 * A card account: its number and the card holder's name.
 */
public class Account {

	private final String acctNo;

	private final String acctHolderName;

	public Account(String acctNo, String acctHolderName) {
		this.acctNo = acctNo;
		this.acctHolderName = acctHolderName;
	}

	public String getAcctNo() {
		return acctNo;
	}

	public String getAcctHolderName() {
		return acctHolderName;
	}
}
