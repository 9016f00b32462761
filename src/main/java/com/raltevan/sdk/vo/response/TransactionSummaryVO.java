/*
 * Wraps a list of TransactionDetailsVO entries together with the dayRange and reportType they
 * belong to. The field is declared as ArrayList, so callers must pass that concrete type to
 * setList.
 */
package com.raltevan.sdk.vo.response;

import com.raltevan.sdk.vo.BaseVO;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TransactionSummaryVO extends BaseVO{


	public static final long serialVersionUID = 3513512373686450427L;

	public int dayRange;
	public String reportType;	
	public ArrayList<TransactionDetailsVO> list;
	
	public int getDayRange() {
		return dayRange;
	}
	public void setDayRange(int dayRange) {
		this.dayRange = dayRange;
	}
	public String getReportType() {
		return reportType;
	}
	public void setReportType(String reportType) {
		this.reportType = reportType;
	}
	public ArrayList<TransactionDetailsVO> getList() {
		return list;
	}
	public void setList(ArrayList<TransactionDetailsVO> list) {
		this.list = list;
	}
}
