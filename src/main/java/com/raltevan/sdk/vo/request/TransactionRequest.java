/*
 * A serializable request object carrying the user, token and device serial, along with a report
 * date, a page number and a nonRestrictedData flag. Jackson ignores unknown properties when
 * reading it. With no inclusion annotation, null fields are still written.
 */
package com.raltevan.sdk.vo.request;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 
 * This is a transaction view exchange object
 * 
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TransactionRequest implements Serializable {
	
	
	/**
	 * Java serialization checks this value when reading instances, so changing it breaks
	 * compatibility with instances written earlier.
	 */
	public static final long serialVersionUID = 6332591792372345445L;
	
	public long userId;
	public String token;
	public String deviceSerialNumber;
	public boolean nonRestrictedData;
	public String reportDate;
	
	/**
	 * Defaults to 0 when unset, because it is a primitive int.
	 */
	public int pageNumber;

	/**
	 * The isXxx form maps this getter to the JSON property nonRestrictedData.
	 */
	public boolean isNonRestrictedData() {
		return nonRestrictedData;
	}

	public void setNonRestrictedData(boolean nonRestrictedData) {
		this.nonRestrictedData = nonRestrictedData;
	}
	public String getReportDate() {
		return reportDate;
	}
	public void setReportDate(String reportDate) {
		this.reportDate = reportDate;
	}
	public int getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getDeviceSerialNumber() {
		return deviceSerialNumber;
	}

	public void setDeviceSerialNumber(String deviceSerialNumber) {
		this.deviceSerialNumber = deviceSerialNumber;
	}

}
