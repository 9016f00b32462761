/*
 * Drives account activation against a local payment server on a loopback port, with the server's
 * address stored in shared preferences. The validator reports through a handler on the main
 * looper. That handler keeps a copy of the message, and activate polls for it while idling
 * Robolectric's paused main looper. The tests cover the session stored on success, the server's
 * message passed on for a bad key, and the timeout code from a server that accepts but never
 * answers.
 */
package com.raltevan.sdk.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.raltevan.sdk.util.SharedPreferenceDataUtil;
import com.raltevan.sdk.util.UtilManager;
import com.raltevan.sdk.vo.response.LoginResponse;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import paymentserver.PaymentServer;
import testsupport.HttpClientRunner;

@RunWith(HttpClientRunner.class)
public class AccountValidatorTest {
	Context context = RuntimeEnvironment.getApplication();
	PaymentServer server = new PaymentServer();
	Message reply;
	/**
	 * JUnit makes a new instance for each test, so reply starts null in every test.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Android recycles a message after handleMessage returns, so a copy is kept instead of
			// the original.
			reply = Message.obtain(msg);
		}
	};

	@Before
	public void startServer() throws Exception {
		server.addMerchant("MERCHANT0001", "PARTNER00001", 42, 1001, "shop@example.com");
		server.start();
		// The validator reads the server address from preferences, so this is written before any
		// activation.
		pointAt(server.getUrl());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	void pointAt(String url) {
		// commit writes at once, so the value is in place before the validator reads it.
		new SharedPreferenceDataUtil(context).prefs.edit().putString(UtilManager.PAYMENT_SERVER_URL, url).commit();
	}

	Message activate(String merchantKey, String partnerKey) throws InterruptedException {
		new AccountValidator(context).accountActivation(handler, merchantKey, partnerKey);
		// Up to 2000 rounds of 50 ms, about 100 seconds. Under Robolectric the main looper only
		// delivers the posted reply when idled, so each round idles it.
		for (int i = 0; i < 2000 && reply == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return reply;
	}

	@Test
	public void activationStoresTheSession() throws Exception {
		AccountValidator validator = new AccountValidator(context);
		assertFalse(validator.isAccountActivated());
		Message msg = activate("MERCHANT0001", "PARTNER00001");
		// 1018 is the success code; the session's stored values are checked below against the
		// merchant registered in setup.
		assertEquals(1018, msg.what);
		LoginResponse response = (LoginResponse) msg.obj;
		SharedPreferenceDataUtil prefs = new SharedPreferenceDataUtil(context);
		assertEquals("shop@example.com", prefs.getCurrentUserLoginId());
		assertEquals(42, prefs.getUserIdByEmailOrMobileNo("shop@example.com"));
		// The token is stored under the user id with "token" appended: 42 gives "42token".
		assertEquals(response.getToken(), prefs.getToken("42token"));
		assertEquals(1001, prefs.getMerchantId());
		assertTrue(validator.isAccountActivated());
	}

	@Test
	public void wrongKeyGivesTheServersMessage() throws Exception {
		Message msg = activate("MERCHANT0001", "PARTNER99999");
		// 1019 carries the server's own error text as obj.
		assertEquals(1019, msg.what);
		assertEquals("Invalid merchant or partner key", msg.obj);
		assertFalse(new AccountValidator(context).isAccountActivated());
	}

	@Test
	public void silentServerGivesTheTimeoutCode() throws Exception {
		// A backlog of 1 lets the connection be accepted, but nothing ever reads or replies, so
		// the client times out instead of being refused. try-with-resources closes the socket
		// after the test.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			pointAt("http://" + silent.getInetAddress().getHostAddress() + ":" + silent.getLocalPort());
			Message msg = activate("MERCHANT0001", "PARTNER00001");
			assertEquals(-1, msg.what);
			assertEquals("SERVER_CONNECTION_TIMEOUT_EXCEPTION", msg.obj);
		}
	}
}
