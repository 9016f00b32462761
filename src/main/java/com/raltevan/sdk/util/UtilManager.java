/*
 * Formats rupee amounts, builds error text from server replies and resolves the server's base URL;
 * all four getHost methods return that same base URL unchanged.
 */
package com.raltevan.sdk.util;

import android.content.Context;

import com.raltevan.sdk.vo.response.Response;
import com.services.rnfi.R;

import java.util.Locale;

/**
 * Small helpers of the SDK. The payment server's base URL is the app's string resource
 * payment_server_url, unless the SDK preferences hold another under the same key.
 */
public class UtilManager {

	public static final String PAYMENT_SERVER_URL = "payment_server_url";

	public static String checkStringNull(String value) {
		return value == null ? "" : value;
	}

	public static String getRupeeAmount(double amount) {
		// Locale.US keeps the dot as the decimal separator whatever the device locale is, so
		// 1234.5 gives "Rs. 1234.50".
		return String.format(Locale.US, "Rs. %.2f", amount);
	}

	public static String getEMIAmountWithInterest(double amount, double interestPercentage) {
		// Adds the percentage as simple interest: 1000 at 12 gives 1000 + 120, shown as "Rs.
		// 1120.00".
		return getRupeeAmount(amount + amount * interestPercentage / 100);
	}

	public static String getHostURL(Context context) {
		// A fresh preferences wrapper is built on each call, so a changed stored URL takes effect
		// on the next call.
		return new SharedPreferenceDataUtil(context).prefs.getString(PAYMENT_SERVER_URL,
				context.getString(R.string.payment_server_url));
	}

	public static String getHostPaymentURL(Context context) {
		return getHostURL(context);
	}

	public static String getHostPaymentSigURL(Context context) {
		return getHostURL(context);
	}

	public static String getHostTransactionReportandSummery(Context context) {
		return getHostURL(context);
	}

	public static String getHostMicroAtmURL(Context context) {
		return getHostURL(context);
	}

	/**
	 * "message : code" of the server's error body, or a general message when it has none.
	 */
	public static String formErrorResponse(StackTraceElement element, byte[] body) {
		// A body that Jackson cannot read also comes back null and gets the general message.
		Response response = body == null ? null : (Response) ObjectMapperUtil.convertJSONToObject(body, new Response());
		if (response == null) {
			return "Oops! Something went wrong. Please try again.";
		}
		return response.getResponseMessage() + " : " + response.getResponseCode();
	}
}
