/*
 * Wraps the private preference file PaymentSDKPrefs. Each setter writes its key and commits before
 * returning, so the value is stored when the call ends. Each getter falls back to null for strings
 * or 0 for numbers when the key is absent. Every instance opens the same file, so values written
 * through one instance are seen by all.
 */
package com.raltevan.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's stored session: the current login id, its user id, the token under "&lt;userId&gt;token",
 * the merchant id and the transaction source.
 */
public class SharedPreferenceDataUtil {

	public static final String PREFS_NAME = "PaymentSDKPrefs";
	public static final String CURRENT_USER_LOGIN_ID = "currentUserLoginId";
	public static final String MERCHANT_ID = "merchantId";
	public static final String TXN_SOURCE = "txnSource";

	public SharedPreferences prefs;

	public SharedPreferenceDataUtil(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public String getCurrentUserLoginId() {
		return prefs.getString(CURRENT_USER_LOGIN_ID, null);
	}

	public void setCurrentUserLoginId(String loginId) {
		prefs.edit().putString(CURRENT_USER_LOGIN_ID, loginId).commit();
	}

	/**
	 * The user id stored for a login id (e-mail or mobile number); 0 when none is stored.
	 */
	public long getUserIdByEmailOrMobileNo(String loginId) {
		// A null login id gives 0 with no lookup; any other login id is used directly as the key,
		// in the same file as the fixed keys above.
		return loginId == null ? 0 : prefs.getLong(loginId, 0);
	}

	public void setUserIdByEmailOrMobileNo(String loginId, long userId) {
		prefs.edit().putLong(loginId, userId).commit();
	}

	public String getToken(String key) {
		return prefs.getString(key, null);
	}

	public void setToken(String key, String token) {
		prefs.edit().putString(key, token).commit();
	}

	public long getMerchantId() {
		return prefs.getLong(MERCHANT_ID, 0);
	}

	public void setMerchantId(long merchantId) {
		prefs.edit().putLong(MERCHANT_ID, merchantId).commit();
	}

	public String getTxnSource() {
		return prefs.getString(TXN_SOURCE, null);
	}

	public void setTxnSource(String txnSource) {
		prefs.edit().putString(TXN_SOURCE, txnSource).commit();
	}
}
