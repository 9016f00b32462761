/*
 * Logs the merchant in with the merchant and partner keys on a background thread and stores the
 * returned session in SharedPreferenceDataUtil. isAccountActivated then reads that session back by
 * following current login id, then user id, then the key userId plus "token". Every outcome of the
 * login reaches the caller only as a message to its Handler: 1018, 1019 or -1.
 */
package com.raltevan.sdk.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.raltevan.sdk.exception.ServiceCallException;
import com.raltevan.sdk.interfaces.PaymentTransactionConstants;
import com.raltevan.sdk.util.ObjectMapperUtil;
import com.raltevan.sdk.util.SharedPreferenceDataUtil;
import com.raltevan.sdk.util.UtilManager;
import com.raltevan.sdk.vo.request.Login;
import com.raltevan.sdk.vo.response.LoginResponse;

import org.apache.http.HttpStatus;

import unnamed.AndroidLogger;
import unnamed.HttpServiceClient;
import unnamed.LogMessages;
import unnamed.PaymentApiRequests;
import unnamed.TraceReporter;

/**
 * Activates the merchant's account: logs in with the merchant and partner keys and keeps the
 * session (token under "&lt;userId&gt;token", user and merchant) in {@link SharedPreferenceDataUtil}.
 */
public class AccountValidator implements PaymentTransactionConstants, LogMessages {

	/**
	 * A single logger shared by every instance; it is used on the worker thread as well.
	 */
	public static TraceReporter logger = new AndroidLogger(AccountValidator.class);
	public Context context;

	public AccountValidator(Context context) {
		this.context = context;
	}

	/**
	 * True once a login has stored a token for the current user.
	 */
	public boolean isAccountActivated() {
		SharedPreferenceDataUtil preferenceUtil = new SharedPreferenceDataUtil(context);
		// The lookup chains three stored values: current login id, then user id, then the token
		// under the user id followed by "token". It is true only once all three have been written
		// by a successful login.
		return preferenceUtil.getToken(
				preferenceUtil.getUserIdByEmailOrMobileNo(preferenceUtil.getCurrentUserLoginId()) + "token") != null;
	}

	/**
	 * Logs in on its own thread. The handler gets 1018 with the {@link LoginResponse}, 1019 with the
	 * server's message when it refuses, or -1 with the error code when the call fails.
	 */
	public void accountActivation(final Handler handler, final String merchantKey, final String partnerKey) {
		// The network call runs on a fresh thread because Android does not allow network work on
		// the main thread. The caller learns the result only through the handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Login login = new Login();
					login.setMerchantApiKey(merchantKey);
					login.setPartnerApiKey(partnerKey);
					HttpServiceClient serviceClient = PaymentApiRequests.buildLoginRequest(context,
							UtilManager.getHostPaymentURL(context) + "/login", login);
					byte[] response = serviceClient.getResponseBody();
					// A null body leaves loginResponse null, and that leads to the last branch
					// with the HTTP status code.
					LoginResponse loginResponse = response == null ? null
							: (LoginResponse) ObjectMapperUtil.convertJSONToObject(response, new LoginResponse());
					// Success needs all three at once: status 200, a parsed body and a non-null
					// token. A 200 whose body has no token falls to the 1019 branch.
					if (serviceClient.getStatusCode() == HttpStatus.SC_OK && loginResponse != null
							&& loginResponse.getToken() != null) {
						SharedPreferenceDataUtil preferenceUtil = new SharedPreferenceDataUtil(context);
						// These writes must all be made for isAccountActivated to return true. It
						// resolves login id to user id, and user id to the key userId plus
						// "token".
						preferenceUtil.setCurrentUserLoginId(loginResponse.getLoginId());
						preferenceUtil.setUserIdByEmailOrMobileNo(loginResponse.getLoginId(), loginResponse.getUserId());
						preferenceUtil.setToken(loginResponse.getUserId() + "token", loginResponse.getToken());
						preferenceUtil.setMerchantId(loginResponse.getMerchantId());
						preferenceUtil.setTxnSource(loginResponse.getTxnSource());
						logger.recordError(Thread.currentThread().getStackTrace()[2], null,
								loginResponse.getResponseMessage(), accountValidation);
						handler.sendMessage(Message.obtain(handler, 1018, loginResponse));
					} else if (loginResponse != null) {
						logger.recordError(Thread.currentThread().getStackTrace()[2], null,
								loginResponse.getResponseCode() + ":" + loginResponse.getResponseMessage(), accountValidation);
						// 1019 carries only the server's message text. The response code is
						// written to the log but not sent to the handler.
						handler.sendMessage(Message.obtain(handler, 1019, loginResponse.getResponseMessage()));
					} else {
						// -1 here carries the HTTP status followed by a fixed apology; for
						// example, a 500 with no body gives "500 : Oops! Something went wrong.
						// Please try again."
						handler.sendMessage(Message.obtain(handler, -1, serviceClient.getStatusCode() + " : "
								+ "Oops! Something went wrong. Please try again."));
					}
				} catch (ServiceCallException e) {
					// Only ServiceCallException is caught and turned into -1 with its message. Any
					// other exception ends the thread, and the handler receives no message.
					logger.recordError(Thread.currentThread().getStackTrace()[2], null, e.getMessage(), accountValidation);
					handler.sendMessage(Message.obtain(handler, -1, e.getMessage()));
				}
			}
		}).start();
	}
}
