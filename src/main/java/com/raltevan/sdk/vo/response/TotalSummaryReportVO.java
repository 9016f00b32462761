/*
 * Carries the totals block of a TransactionReportVO: counts as long and money sums as double, in
 * public fields with getter and setter pairs that Jackson binds; nothing is computed here, so each
 * total is kept exactly as the source sends it.
 */
package com.raltevan.sdk.vo.response;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TotalSummaryReportVO implements Serializable {

	public long netTotalCount;
	public double totalAmount;
	public double totalSaleAmount;
	public double totalVoidAmount;
	public long totalVoidCount;
	/**
	 * Renaming this field and its accessors changes the JSON key Jackson reads and writes, which
	 * is totatSaleCount as written.
	 */
	public long totatSaleCount;
	
	public long getNetTotalCount() {
		return netTotalCount;
	}
	public double getTotalAmount() {
		return totalAmount;
	}
	public double getTotalSaleAmount() {
		return totalSaleAmount;
	}
	public double getTotalVoidAmount() {
		return totalVoidAmount;
	}
	public long getTotalVoidCount() {
		return totalVoidCount;
	}
	public long getTotatSaleCount() {
		return totatSaleCount;
	}
	public void setNetTotalCount(long netTotalCount) {
		this.netTotalCount = netTotalCount;
	}
	public void setTotalAmount(double totalAmount) {
		this.totalAmount = totalAmount;
	}
	public void setTotalSaleAmount(double totalSaleAmount) {
		this.totalSaleAmount = totalSaleAmount;
	}
	public void setTotalVoidAmount(double totalVoidAmount) {
		this.totalVoidAmount = totalVoidAmount;
	}
	public void setTotalVoidCount(long totalVoidCount) {
		this.totalVoidCount = totalVoidCount;
	}
	public void setTotatSaleCount(long totatSaleCount) {
		this.totatSaleCount = totatSaleCount;
	}
	
	
}
