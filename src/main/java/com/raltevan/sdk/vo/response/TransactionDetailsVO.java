/*
 * Describes one transaction as plain data: amount, RRN, payment and transaction type, status,
 * date, customer contact fields, order id, three outcome flags and a nested list of TxnSummaryVO
 * totals. It has public fields plus accessors and does no work of its own.
 * PaymentTransactionActivity receives a list of these in message 1018 after calling
 * initiateTransactionDetails and turns it into pretty-printed JSON with Jackson's ObjectMapper, so
 * the getter names here decide the keys of the JSON handed back to its caller.
 */
package com.raltevan.sdk.vo.response;

import com.raltevan.sdk.vo.BaseVO;

import java.util.Date;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TransactionDetailsVO extends BaseVO{

	public static final long serialVersionUID = -2309215456144625065L;

	public long transactionCount; 
	public double amount;
	public String RRN;
	public String paymentType;
	/**
	 * Jackson writes a java.util.Date as epoch milliseconds by default, so this field appears as a
	 * number in the JSON report the activity builds.
	 */
	public Date transactionDate;
	public String transactionType;
	public String paymentStatus; 

	public String customerName;
	public String customerMobileNo;
	public String customerEmailId;
	public long orderId;

	/**
	 * The three flags are boolean, so Jackson finds them through the is-prefixed getters; each is
	 * false when the source omits it.
	 */
	public boolean refundFlag;
	public boolean voidFlag;
	public boolean saleCompletionFlag;
	
	/**
	 * Stays null when the source sends no summaries; nothing here creates an empty list.
	 */
	public List<TxnSummaryVO> txnSummaryVOList;
	
	public long getTransactionCount() {
		return transactionCount;
	}
	public void setTransactionCount(long transactionCount) {
		this.transactionCount = transactionCount;
	}
	public double getAmount() {
		return amount;
	}
	public void setAmount(double amount) {
		this.amount = amount;
	}
	public String getRRN() {
		return RRN;
	}
	
	public void setRRN(String rRN) {
		RRN = rRN;
	}
	public String getPaymentType() {
		return paymentType;
	}
	
	public void setTransactionType(String transactionType) {
		this.transactionType = transactionType;
	}
	public String getTransactionType() {
		return transactionType;
	}
	
	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}
	public Date getTransactionDate() {
		return transactionDate;
	}
	public void setTransactionDate(Date transactionDate) {
		this.transactionDate = transactionDate;
	}
	public String getCustomerName() {
		return customerName;
	}
	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}
	public String getCustomerMobileNo() {
		return customerMobileNo;
	}
	public void setCustomerMobileNo(String customerMobileNo) {
		this.customerMobileNo = customerMobileNo;
	}
	public String getCustomerEmailId() {
		return customerEmailId;
	}
	public void setCustomerEmailId(String customerEmailId) {
		this.customerEmailId = customerEmailId;
	}
	public String getPaymentStatus() {
		return paymentStatus;
	}
	public void setPaymentStatus(String paymentStatus) {
		this.paymentStatus = paymentStatus;
	}
	public long getOrderId() {
		return orderId;
	}
	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}
	public boolean isSaleCompletionFlag() {
		return saleCompletionFlag;
	}
	public void setSaleCompletionFlag(boolean saleCompletionFlag) {
		this.saleCompletionFlag = saleCompletionFlag;
	}
	public boolean isRefundFlag() {
		return refundFlag;
	}
	public void setRefundFlag(boolean refundFlag) {
		this.refundFlag = refundFlag;
	}
	public boolean isVoidFlag() {
		return voidFlag;
	}
	public void setVoidFlag(boolean voidFlag) {
		this.voidFlag = voidFlag;
	}
	public List<TxnSummaryVO> getTxnSummaryVOList() {
		return txnSummaryVOList;
	}
	public void setTxnSummaryVOList(List<TxnSummaryVO> txnSummaryVOList) {
		this.txnSummaryVOList = txnSummaryVOList;
	}
	
	
	
}
