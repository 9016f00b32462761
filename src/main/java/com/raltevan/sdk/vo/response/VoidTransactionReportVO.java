/*
 * Holds one row of the void list in TransactionReportVO: amount, cardType and rrn, as public
 * fields with getters and setters that Jackson binds while ignoring unknown keys.
 */
package com.raltevan.sdk.vo.response;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VoidTransactionReportVO implements Serializable {

	public double amount;
	public String cardType;
	public String rrn;
	public double getAmount() {
		return amount;
	}
	public String getCardType() {
		return cardType;
	}
	public String getRrn() {
		return rrn;
	}
	public void setAmount(double amount) {
		this.amount = amount;
	}
	public void setCardType(String cardType) {
		this.cardType = cardType;
	}
	public void setRrn(String rrn) {
		this.rrn = rrn;
	}
	
		
}
