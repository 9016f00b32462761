/*
 * Holds one row of the sale list that TransactionReportVO carries: amt, ct, rrn and txty, as
 * public fields with matching getters and setters; unknown JSON properties are skipped when
 * Jackson reads it.
 */
package com.raltevan.sdk.vo.response;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SaleTrasactionReportVO implements Serializable {

	public double amt;
	public String ct;
	public String rrn;
	public String txty;
	
	public double getAmt() {
		return amt;
	}
	public String getCt() {
		return ct;
	}
	public String getRrn() {
		return rrn;
	}
	public String getTxty() {
		return txty;
	}
	public void setAmt(double amt) {
		this.amt = amt;
	}
	public void setCt(String ct) {
		this.ct = ct;
	}
	public void setRrn(String rrn) {
		this.rrn = rrn;
	}
	public void setTxty(String txty) {
		this.txty = txty;
	}
	
	
}
