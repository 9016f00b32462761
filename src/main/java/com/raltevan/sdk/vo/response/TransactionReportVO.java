/*
 * Models a transaction report as one object: header fields date, time, pageCount and
 * deviceSerialNumber, a TotalSummaryReportVO with the aggregate counts and amounts, and separate
 * lists of SaleTrasactionReportVO and VoidTransactionReportVO rows. It only stores what Jackson
 * binds; unknown keys are ignored, and the lists or the summary stay null when absent.
 */
package com.raltevan.sdk.vo.response;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TransactionReportVO implements Serializable {

	public static final long serialVersionUID = 4063685269508882066L;
	/**
	 * date and time are kept as strings exactly as received; no parsing or format check happens
	 * here.
	 */
	public String date;
	
	public String time;
	public long pageCount;
	public String deviceSerialNumber;

	public TotalSummaryReportVO totalSummaryReport;
	/**
	 * The JSON keys come from these field and accessor names, not from the element class names.
	 */
	public List<SaleTrasactionReportVO> saleTransactionReport;
	public List<VoidTransactionReportVO> voidTransactionReport;
	public String getDate() {
		return date;
	}
	public String getDeviceSerialNumber() {
		return deviceSerialNumber;
	}
	public long getPageCount() {
		return pageCount;
	}
	public List<SaleTrasactionReportVO> getSaleTransactionReport() {
		return saleTransactionReport;
	}
	public String getTime() {
		return time;
	}
	public TotalSummaryReportVO getTotalSummaryReport() {
		return totalSummaryReport;
	}
	public List<VoidTransactionReportVO> getVoidTransactionReport() {
		return voidTransactionReport;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public void setDeviceSerialNumber(String deviceSerialNumber) {
		this.deviceSerialNumber = deviceSerialNumber;
	}
	public void setPageCount(long pageCount) {
		this.pageCount = pageCount;
	}
	public void setSaleTransactionReport(
			List<SaleTrasactionReportVO> saleTransactionReport) {
		this.saleTransactionReport = saleTransactionReport;
	}
	
	public void setTime(String time) {
		this.time = time;
	}
	public void setTotalSummaryReport(TotalSummaryReportVO totalSummaryReport) {
		this.totalSummaryReport = totalSummaryReport;
	}
	public void setVoidTransactionReport(
			List<VoidTransactionReportVO> voidTransactionReport) {
		this.voidTransactionReport = voidTransactionReport;
	}
	
}
