/*
 * Holds one transaction's receipt as Jackson reads it from the server's JSON, ready for a printer
 * or screen to lay out. Every field is public and also has a getter and setter; Jackson binds each
 * JSON key to the property of the same spelling, and ignoreUnknown lets extra keys pass without
 * error. Nothing here checks, formats or computes a value: text arrives and leaves as the server
 * wrote it. A key missing from the JSON leaves a String null and a number or boolean at the Java
 * default of 0 or false.
 */
package com.raltevan.sdk.vo.response;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Receipt data of a transaction, as the server sends it for printing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class POSReceipt implements Serializable {

	/**
	 * Fixed so that a receipt written with Java serialization can still be read after this class
	 * is rebuilt, as long as the fields stay compatible.
	 */
	public static final long serialVersionUID = 1L;

	/**
	 * All String fields keep the server's text unchanged, so any padding, masking or case is
	 * decided by the server, not here.
	 */
	public String transactionType;
	public String acqName;
	public String paymentMode;
	public String merchantName;
	public String merchantAddress;
	/**
	 * Date and time are separate strings, and the split is kept as received; joining them is left
	 * to the caller.
	 */
	public String date;
	public String time;
	public String acqMerchantId;
	public String acqTerminalId;
	public String invoiceNo;
	public String merchantRefno;
	public String preAuthTxnDate;
	public String preAuthTxnTime;
	public String cardMode;
	/**
	 * Stored exactly as received; this class neither masks nor checks the number.
	 */
	public String cardNumber;
	public String authCode;
	public String gatwayReceiptNumber;
	public String transactionId;
	public String transactionMode;
	public String cardType;
	public String cardBrand;
	public String aid;
	public String tvr;
	public String tsi;
	public String tc;
	public String emiBankName;
	public String paymentMethod;
	public String cardHolderName;
	/**
	 * Stays 0 on a receipt whose JSON has no pre-auth id, so 0 here can't be told apart from a
	 * missing pre-authorisation.
	 */
	public long preAuthTxnId;
	/**
	 * Amounts are doubles as the JSON gives them; nothing rounds them to a currency's decimal
	 * places.
	 */
	public double preAuthAmount;
	public double amount;
	/**
	 * Like the other EMI fields, 0 when the answer carries no EMI data.
	 */
	public int emiTenure;
	public double emiPercentage;
	public double emiAmount;
	/**
	 * Jackson maps this field and isPinVerified to the JSON key pinVerified.
	 */
	public boolean pinVerified;
	/**
	 * Jackson reads and writes a byte array as a Base64 string, so the JSON holds the image as
	 * text.
	 */
	public byte[] signatureImage;

	public String getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(String transactionType) {
		this.transactionType = transactionType;
	}

	public String getAcqName() {
		return acqName;
	}

	public void setAcqName(String acqName) {
		this.acqName = acqName;
	}

	public String getPaymentMode() {
		return paymentMode;
	}

	public void setPaymentMode(String paymentMode) {
		this.paymentMode = paymentMode;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public String getMerchantAddress() {
		return merchantAddress;
	}

	public void setMerchantAddress(String merchantAddress) {
		this.merchantAddress = merchantAddress;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getAcqMerchantId() {
		return acqMerchantId;
	}

	public void setAcqMerchantId(String acqMerchantId) {
		this.acqMerchantId = acqMerchantId;
	}

	public String getAcqTerminalId() {
		return acqTerminalId;
	}

	public void setAcqTerminalId(String acqTerminalId) {
		this.acqTerminalId = acqTerminalId;
	}

	public String getInvoiceNo() {
		return invoiceNo;
	}

	public void setInvoiceNo(String invoiceNo) {
		this.invoiceNo = invoiceNo;
	}

	public String getMerchantRefno() {
		return merchantRefno;
	}

	public void setMerchantRefno(String merchantRefno) {
		this.merchantRefno = merchantRefno;
	}

	public String getPreAuthTxnDate() {
		return preAuthTxnDate;
	}

	public void setPreAuthTxnDate(String preAuthTxnDate) {
		this.preAuthTxnDate = preAuthTxnDate;
	}

	public String getPreAuthTxnTime() {
		return preAuthTxnTime;
	}

	public void setPreAuthTxnTime(String preAuthTxnTime) {
		this.preAuthTxnTime = preAuthTxnTime;
	}

	public String getCardMode() {
		return cardMode;
	}

	public void setCardMode(String cardMode) {
		this.cardMode = cardMode;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getAuthCode() {
		return authCode;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	/**
	 * The JSON key is gatwayReceiptNumber, spelt as here; renaming the property changes the key
	 * Jackson looks for.
	 */
	public String getGatwayReceiptNumber() {
		return gatwayReceiptNumber;
	}

	public void setGatwayReceiptNumber(String gatwayReceiptNumber) {
		this.gatwayReceiptNumber = gatwayReceiptNumber;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public String getTransactionMode() {
		return transactionMode;
	}

	public void setTransactionMode(String transactionMode) {
		this.transactionMode = transactionMode;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getCardBrand() {
		return cardBrand;
	}

	public void setCardBrand(String cardBrand) {
		this.cardBrand = cardBrand;
	}

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getTvr() {
		return tvr;
	}

	public void setTvr(String tvr) {
		this.tvr = tvr;
	}

	public String getTsi() {
		return tsi;
	}

	public void setTsi(String tsi) {
		this.tsi = tsi;
	}

	public String getTc() {
		return tc;
	}

	public void setTc(String tc) {
		this.tc = tc;
	}

	public String getEmiBankName() {
		return emiBankName;
	}

	public void setEmiBankName(String emiBankName) {
		this.emiBankName = emiBankName;
	}

	public String getPaymentMethod() {
		return paymentMethod;
	}

	public void setPaymentMethod(String paymentMethod) {
		this.paymentMethod = paymentMethod;
	}

	public String getCardHolderName() {
		return cardHolderName;
	}

	public void setCardHolderName(String cardHolderName) {
		this.cardHolderName = cardHolderName;
	}

	public long getPreAuthTxnId() {
		return preAuthTxnId;
	}

	public void setPreAuthTxnId(long preAuthTxnId) {
		this.preAuthTxnId = preAuthTxnId;
	}

	public double getPreAuthAmount() {
		return preAuthAmount;
	}

	public void setPreAuthAmount(double preAuthAmount) {
		this.preAuthAmount = preAuthAmount;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public int getEmiTenure() {
		return emiTenure;
	}

	public void setEmiTenure(int emiTenure) {
		this.emiTenure = emiTenure;
	}

	public double getEmiPercentage() {
		return emiPercentage;
	}

	public void setEmiPercentage(double emiPercentage) {
		this.emiPercentage = emiPercentage;
	}

	public double getEmiAmount() {
		return emiAmount;
	}

	public void setEmiAmount(double emiAmount) {
		this.emiAmount = emiAmount;
	}

	/**
	 * The is-prefix is the bean form for a boolean, so Jackson still names the property
	 * pinVerified.
	 */
	public boolean isPinVerified() {
		return pinVerified;
	}

	public void setPinVerified(boolean pinVerified) {
		this.pinVerified = pinVerified;
	}

	/**
	 * Returns the stored array itself, so changes the caller makes to its bytes show up in this
	 * receipt.
	 */
	public byte[] getSignatureImage() {
		return signatureImage;
	}

	/**
	 * Keeps the caller's array without copying it; later writes to that array alter the receipt.
	 */
	public void setSignatureImage(byte[] signatureImage) {
		this.signatureImage = signatureImage;
	}
}
