/*
 * Holds what a login returns, and properties without a matching field are skipped when reading.
 * Its loginId, userId, token, merchantId and txnSource are the kinds of values
 * SharedPreferenceDataUtil stores.
 */
package com.raltevan.sdk.vo.response;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Answer of the login service: the session token, user, merchant and login id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginResponse extends Response {

	public static final long serialVersionUID = 1L;

	public String token;
	/**
	 * A missing userId or merchantId reads as 0, the same value SharedPreferenceDataUtil returns
	 * when none is stored.
	 */
	public long userId;
	public long merchantId;
	public String loginId;
	public String txnSource;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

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

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getTxnSource() {
		return txnSource;
	}

	public void setTxnSource(String txnSource) {
		this.txnSource = txnSource;
	}
}
