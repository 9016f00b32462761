/*
 * Carries one transaction's user, merchant, origin, amount, card and location data for the server.
 * Null references are dropped from the JSON and unknown properties are skipped when reading, while
 * the long and double fields are primitives and always written. All nested types are Serializable,
 * so a filled Transaction can also pass through Java serialization. FallbackTransaction reuses
 * every field.
 */
package com.raltevan.sdk.vo.request;

import com.raltevan.sdk.vo.CustomerDetailsVO;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Transaction data sent inside a {@link Request}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Transaction implements Serializable {

	public static final long serialVersionUID = 1L;

	/**
	 * These ids are primitives, so an unset one is sent as 0 and never omitted.
	 */
	public long userId;
	public long merchantId;
	/**
	 * Nested as its own JSON object, with its own null fields dropped.
	 */
	public Source source;
	public String merchantRefNo;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(long merchantId) {
		this.merchantId = merchantId;
	}

	public Source getSource() {
		return source;
	}

	public void setSource(Source source) {
		this.source = source;
	}

	public String getMerchantRefNo() {
		return merchantRefNo;
	}

	public void setMerchantRefNo(String merchantRefNo) {
		this.merchantRefNo = merchantRefNo;
	}

	/**
	 * Kept as a string, so the format is whatever the caller supplies; nothing here parses or
	 * rounds it.
	 */
	public String amount;
	public String transactionType;
	public String paymentMode;
	/**
	 * Both coordinates default to 0.0 and are always written, so an unset location is sent as 0.0,
	 * 0.0.
	 */
	public double latitude;
	public double longitude;
	public String orderRefNo;
	public String transactionRefNo;
	public String terminalSerialNumber;
	public String transactionMode;
	public String terminalTransactionStatus;
	/**
	 * An empty CustomerDetailsVO is written as {} because it declares no properties.
	 */
	public CustomerDetailsVO customer;
	/**
	 * The nested card fields follow CardData's own NON_NULL rule.
	 */
	public CardData cardData;

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(String transactionType) {
		this.transactionType = transactionType;
	}

	public String getPaymentMode() {
		return paymentMode;
	}

	public void setPaymentMode(String paymentMode) {
		this.paymentMode = paymentMode;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getOrderRefNo() {
		return orderRefNo;
	}

	public void setOrderRefNo(String orderRefNo) {
		this.orderRefNo = orderRefNo;
	}

	public String getTransactionRefNo() {
		return transactionRefNo;
	}

	public void setTransactionRefNo(String transactionRefNo) {
		this.transactionRefNo = transactionRefNo;
	}

	public String getTerminalSerialNumber() {
		return terminalSerialNumber;
	}

	public void setTerminalSerialNumber(String terminalSerialNumber) {
		this.terminalSerialNumber = terminalSerialNumber;
	}

	public String getTransactionMode() {
		return transactionMode;
	}

	public void setTransactionMode(String transactionMode) {
		this.transactionMode = transactionMode;
	}

	public String getTerminalTransactionStatus() {
		return terminalTransactionStatus;
	}

	public void setTerminalTransactionStatus(String terminalTransactionStatus) {
		this.terminalTransactionStatus = terminalTransactionStatus;
	}

	public CustomerDetailsVO getCustomer() {
		return customer;
	}

	public void setCustomer(CustomerDetailsVO customer) {
		this.customer = customer;
	}

	public CardData getCardData() {
		return cardData;
	}

	public void setCardData(CardData cardData) {
		this.cardData = cardData;
	}
}
