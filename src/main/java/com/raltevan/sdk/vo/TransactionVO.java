/*
 * Holds a user's session and payment data for one transaction. Null references are left out of the
 * JSON and unknown properties are skipped when reading, while the primitive ids are always
 * written.
 */
package com.raltevan.sdk.vo;

import com.raltevan.sdk.miura.request.HostRequest;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Transaction data of the older request builders.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class TransactionVO extends BaseVO {

	public static final long serialVersionUID = 1L;

	/**
	 * These ids are primitives, so an unset id is written as 0 rather than left out.
	 */
	public long userId;
	public String token;
	public long merchantId;
	public String paymentType;
	/**
	 * A set but empty CustomerDetailsVO is written as {} because it declares no properties.
	 */
	public CustomerDetailsVO customerDetails;
	public HostRequest hostRequest;
	/**
	 * Left out of the JSON while null, like every other reference field here.
	 */
	public String merchantRefInvoiceNo;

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

	public long getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(long merchantId) {
		this.merchantId = merchantId;
	}

	public String getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}

	public CustomerDetailsVO getCustomerDetails() {
		return customerDetails;
	}

	public void setCustomerDetails(CustomerDetailsVO customerDetails) {
		this.customerDetails = customerDetails;
	}

	public HostRequest getHostRequest() {
		return hostRequest;
	}

	public void setHostRequest(HostRequest hostRequest) {
		this.hostRequest = hostRequest;
	}

	public String getMerchantRefInvoiceNo() {
		return merchantRefInvoiceNo;
	}

	public void setMerchantRefInvoiceNo(String merchantRefInvoiceNo) {
		this.merchantRefInvoiceNo = merchantRefInvoiceNo;
	}
}
