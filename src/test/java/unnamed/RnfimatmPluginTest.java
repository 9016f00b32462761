package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.fingpay.microatmsdk.R;
import com.services.rnfi.PluginBridge;

import garteto.BlueManager;

import java.util.Properties;

import microatmhost.MicroAtmHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import testsupport.MicroAtmStandIns;

@RunWith(RobolectricTestRunner.class)
public class RnfimatmPluginTest {
	private final Properties swiper = new Properties();
	private MicroAtmHost host;
	private PluginBridge b;

	@Before
	public void setUp() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// This id can serve as the IMEI only once READ_PHONE_STATE is granted; the first refusal
		// case depends on it being withheld.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		// A fresh host for each test, stopped in tearDown, so balances do not carry between tests.
		host = MicroAtmStandIns.startHost();
		host.addMerchant("M77", "secret");
		// The account's PAN, PIN and 1000 balance, with the bank name and card type the results
		// echo back.
		host.addAccount("6521001234567890", "1234", "1000", "State Bank", "RUPAY");
		swiper.setProperty("serial", "SN0042");
		swiper.setProperty("ksn", "FFFF9876543210E00001");
		swiper.setProperty("card.type", "magnetic");
		// Matches the host account so the swiped card reaches it.
		swiper.setProperty("card.pan", "6521001234567890");
		swiper.setProperty("card.expiry", "2912");
		swiper.setProperty("pin", "1234");
		b = new PluginBridge();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/**
	 * The request goes as a one-element array whose element is the object serialised as a string.
	 */
	private static String args(String amount, String latitude) throws Exception {
		JSONObject o = new JSONObject().put("MerchantId", "M77").put("Password", "secret").put("Mobile", "9876543210")
				.put("Amount", amount).put("Remarks", "cash").put("SupermerchantId", "S1").put("Latitude", latitude)
				.put("Longitude", "77.59").put("TransactionId", "TX1");
		return new JSONArray().put(o.toString()).toString();
	}

	/** Runs the micro-ATM screen the plugin started with the swiper bonded, confirming its dialog, hands its result back and ends the screen. */
	private JSONObject run() throws Exception {
		// Bonded before the screen starts so the screen can find the swiper.
		MicroAtmStandIns.bondSwiper(swiper);
		Activity sdk = b.startOwn();
		// Up to 400 rounds of 25 ms, about ten seconds, for the screen to finish.
		for (int i = 0; i < 400 && !sdk.isFinishing(); i++) {
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				// Only the latest dialog is checked, and it is confirmed on every round in which
				// it shows.
				dialog.findViewById(R.id.btn_ok_fingpay).performClick();
			}
			PluginBridge.idle();
			Thread.sleep(25);
		}
		// The first answer the plugin gives for the handed-back result.
		JSONObject result = b.handBack(sdk).get(0).json();
		// Destroying the screen here comes before the test's check that the swiper socket has
		// closed.
		new Instrumentation().callActivityOnDestroy(sdk);
		return result;
	}

	@Test
	public void withdrawalTakesAmountFromBalanceThatEnquiryReports() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		b.call("RnfimatmPlugin", "withdraw", args("250.50", "12.97"));
		Intent request = b.started();
		assertTrue(b.isOwn(request));
		// withdraw starts the screen with TYPE 2; enquiry below uses 4.
		assertEquals(2, request.getIntExtra("TYPE", 0));
		assertEquals(12.97, request.getDoubleExtra("LATITUDE", 0), 0);
		JSONObject o = run();
		assertEquals("1", o.getString("status"));
		assertEquals("Withdrawal successful", o.getString("value"));
		assertTrue(o.getBoolean("txnstatus"));
		assertEquals(250.5, o.getDouble("transAmount"), 0);
		// 1000 minus 250.50 leaves 749.5.
		assertEquals(749.5, o.getDouble("balAmount"), 0);
		assertEquals(12, o.getString("bankRrn").length());
		assertEquals("CASH WITHDRAWAL", o.getString("transType"));
		assertEquals(2, o.getInt("type"));
		assertEquals("XXXXXXXXXXXX7890", o.getString("cardNumber"));
		assertEquals("RUPAY", o.getString("cardType"));
		assertEquals("State Bank", o.getString("bankName"));
		assertEquals("SN0042", o.getString("terminalId"));
		assertEquals("TX1", o.getString("TXN_ID"));
		assertEquals("FPM000000001", o.getString("FP_TRANS_ID"));
		// After the screen is destroyed its swiper connection must no longer be open.
		assertFalse(BlueManager.getConnector(BlueManager.getInstance(RuntimeEnvironment.getApplication(), null))
				.connection.socket.isConnected());

		b.call("RnfimatmPlugin", "enquiry", args("0", "12.97"));
		assertEquals(4, b.started().getIntExtra("TYPE", 0));
		o = run();
		assertEquals("1", o.getString("status"));
		assertTrue(o.getBoolean("txnstatus"));
		assertEquals(4, o.getInt("type"));
		// The enquiry sees the balance the withdrawal left, since both use the same host.
		assertEquals(749.5, o.getDouble("balAmount"), 0);
		assertEquals("BALANCE ENQUIRY", o.getString("transType"));
	}

	@Test
	public void refusedRequestReportsReasonWithTxnStatusFalse() throws Exception {
		// Each case gives a PIN, an amount and the expected refusal; the 5000 amount exceeds the
		// 1000 balance.
		String[][] cases = {{"9999", "100", "MERCHANT_USERID, MERCHANT_PASSWORD and IMEI are required"}, // no READ_PHONE_STATE: no IMEI
				{"9999", "100", "Incorrect PIN"}, {"1234", "5000", "Insufficient balance"}};
		for (String[] c : cases) {
			swiper.setProperty("pin", c[0]);
			b.call("RnfimatmPlugin", "withdraw", args(c[1], "12.97"));
			JSONObject o = run();
			assertEquals("1", o.getString("status"));
			assertFalse(o.getBoolean("txnstatus"));
			assertEquals(c[2], o.getString("value"));
			assertEquals("TX1", o.getString("TXN_ID"));
			// Granted after the first case, so only that case runs without an IMEI.
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		}
	}

	@Test
	public void cancelledScreenGivesStatus0() throws Exception {
		swiper.remove("card.type"); // the swiper waits for a card
		MicroAtmStandIns.bondSwiper(swiper);
		b.call("RnfimatmPlugin", "enquiry", args("0", "12.97"));
		Activity sdk = b.startOwn();
		// Backing out before any card is read gives status 0.
		sdk.onBackPressed();
		JSONObject o = b.handBack(sdk).get(0).json();
		assertEquals("0", o.getString("status"));
		assertEquals("Result Not found, Please retry", o.getString("value"));
	}

	@Test
	public void resultWithANullExtraIsAnswered() throws Exception {
		b.call("RnfimatmPlugin", "withdraw", args("250.50", "12.97"));
		// The result is answered directly, with an RRN extra that is explicitly null; it comes
		// back as an empty bankRrn.
		JSONObject o = b.answer(Activity.RESULT_OK, new Intent().putExtra("MESSAGE", "Withdrawal successful")
				.putExtra("RRN", (String) null)).get(0).json();
		assertEquals("1", o.getString("status"));
		assertEquals("", o.getString("bankRrn"));
	}

	@Test
	public void malformedArgsGiveStatus2() throws Exception {
		// One element that is not valid JSON, and one request whose latitude is not a number; both
		// give status 2.
		for (String a : new String[] {"[\"{not json\"]", args("100", "north")}) {
			JSONObject o = b.call("RnfimatmPlugin", "withdraw", a).get(0).json();
			assertEquals("2", o.getString("status"));
			assertEquals("Problem in Service, Please Retry!", o.getString("value"));
		}
	}
}
