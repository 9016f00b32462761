package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.fingpay.microatmsdk.MicroAtmLoginScreen;
import com.fingpay.microatmsdk.R;
import com.services.rnfi.PluginBridge;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RnfimatmPluginTest {
	private PluginBridge b;

	@Before
	public void setUp() {
		Context app = RuntimeEnvironment.getApplication();
		MicroAtmLoginScreen.setMerchant(app, "M77", "secret", 1000, "6521001234567890", "RUPAY", "State Bank");
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		b = new PluginBridge();
	}

	private static String args(String amount, String latitude) throws Exception {
		JSONObject o = new JSONObject().put("MerchantId", "M77").put("Password", "secret").put("Mobile", "9876543210")
				.put("Amount", amount).put("Remarks", "cash").put("SupermerchantId", "S1").put("Latitude", latitude)
				.put("Longitude", "77.59").put("TransactionId", "TX1");
		return new JSONArray().put(o.toString()).toString();
	}

	/** Runs the micro-ATM screen the plugin started through its card read and hands its result back. */
	private JSONObject run() throws Exception {
		Activity sdk = b.startOwn();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MicroAtmLoginScreen.READ_TIME_MS));
		return b.handBack(sdk).get(0).json();
	}

	@Test
	public void withdrawTakesAmountFromBalance() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		b.call("RnfimatmPlugin", "withdraw", args("250.50", "12.97"));
		Intent request = b.started();
		assertTrue(b.isOwn(request));
		assertEquals(2, request.getIntExtra("TYPE", 0));
		assertEquals(12.97, request.getDoubleExtra("LATITUDE", 0), 0);
		JSONObject o = run();
		assertEquals("1", o.getString("status"));
		assertEquals("Withdrawal successful", o.getString("value"));
		assertTrue(o.getBoolean("txnstatus"));
		assertEquals(250.5, o.getDouble("transAmount"), 0);
		assertEquals(749.5, o.getDouble("balAmount"), 0);
		assertEquals(12, o.getString("bankRrn").length());
		assertEquals("CASH WITHDRAWAL", o.getString("transType"));
		assertEquals(2, o.getInt("type"));
		assertEquals("XXXXXXXXXXXX7890", o.getString("cardNumber"));
		assertEquals("35643809", o.getString("terminalId"));
		assertEquals("TX1", o.getString("TXN_ID"));
		assertEquals("FPM000000001", o.getString("FP_TRANS_ID"));
	}

	@Test
	public void enquiryReportsBalanceLeftByWithdrawal() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		b.call("RnfimatmPlugin", "withdraw", args("100", "12.97"));
		run();
		b.call("RnfimatmPlugin", "enquiry", args("0", "12.97"));
		assertEquals(4, b.started().getIntExtra("TYPE", 0));
		JSONObject o = run();
		assertEquals("1", o.getString("status"));
		assertTrue(o.getBoolean("txnstatus"));
		assertEquals(4, o.getInt("type"));
		assertEquals(900.0, o.getDouble("balAmount"), 0);
		assertEquals("BALANCE ENQUIRY", o.getString("transType"));
	}

	@Test
	public void refusedWithdrawalReportsMessageWithTxnStatusFalse() throws Exception {
		String[][] cases = {{"", "MERCHANT_USERID, MERCHANT_PASSWORD and IMEI are required"}, // no READ_PHONE_STATE: no IMEI
				{Manifest.permission.READ_PHONE_STATE, "Insufficient balance"}};
		for (String[] c : cases) {
			if (!c[0].isEmpty()) {
				shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(c[0]);
			}
			b.call("RnfimatmPlugin", "withdraw", args("5000", "12.97"));
			Activity sdk = b.startOwn();
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_fingpay).performClick();
			JSONObject o = b.handBack(sdk).get(0).json();
			assertEquals("1", o.getString("status"));
			assertFalse(o.getBoolean("txnstatus"));
			assertEquals(c[1], o.getString("value"));
			assertEquals("TX1", o.getString("TXN_ID"));
		}
	}

	@Test
	public void cancelledScreenGivesStatus0() throws Exception {
		b.call("RnfimatmPlugin", "enquiry", args("0", "12.97"));
		Activity sdk = b.startOwn();
		sdk.onBackPressed();
		JSONObject o = b.handBack(sdk).get(0).json();
		assertEquals("0", o.getString("status"));
		assertEquals("Result Not found, Please retry", o.getString("value"));
	}

	@Test
	public void malformedArgsGiveStatus2() throws Exception {
		for (String a : new String[] {"[\"{not json\"]", args("100", "north")}) {
			JSONObject o = b.call("RnfimatmPlugin", "withdraw", a).get(0).json();
			assertEquals("2", o.getString("status"));
			assertEquals("Problem in Service, Please Retry!", o.getString("value"));
		}
	}
}
