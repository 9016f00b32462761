/*
 * Drives the FinoPlugin actions through PluginBridge and checks both the SDK screens they start
 * and the results handed back to the page. update either asks for a paired reader or starts the
 * EMV parameter download for the bonded one. withdraw, enquiry and transactionstatus send requests
 * encrypted with the client keys, and answer with the decrypted response or with an error code.
 * setUp registers the same keys that the request arguments carry, so the test can decrypt what the
 * plugin sent.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import com.finopaytech.finosdk.activity.DeviceSettingActivity;
import com.finopaytech.finosdk.activity.EmvFileDownloadActivity;
import com.finopaytech.finosdk.activity.MainTransactionActivity;
import com.finopaytech.finosdk.encryption.AES_BC;
import com.finopaytech.finosdk.helpers.FinoApplication;
import com.services.rnfi.PluginBridge;
import com.services.rnfi.PluginBridge.Result;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

@RunWith(RobolectricTestRunner.class)
public class FinoPluginTest {
	private static final String KEY = "0123456789abcdef";
	private static final String HEADER_KEY = "fedcba9876543210";

	private PluginBridge b;

	@Before
	public void setUp() {
		FinoApplication.setClientKeys(KEY, HEADER_KEY);
		b = new PluginBridge();
	}

	/**
	 * Builds the JSON array holding one string that the plugin receives; leaving out ClientId
	 * makes the transaction answer with error code 101.
	 */
	private static String args(String amount, boolean withClientId) throws Exception {
		JSONObject o = new JSONObject().put("encryptionkey", KEY).put("encryptionheaderkey", HEADER_KEY)
				.put("AuthKey", "auth-1").put("MerchantId", "M77").put("SERVICEID", "151")
				.put("RETURNURL", "https://return.invalid").put("Version", "1000").put("Amount", amount).put("ClientRefID", "REF9");
		if (withClientId) {
			o.put("ClientId", "C42");
		}
		return new JSONArray().put(o.toString()).toString();
	}

	/** Runs the SDK transaction screen the plugin started until it answers (ReturnTime 5 s), and hands its result back. */
	private List<Result> runTransaction() throws Exception {
		Activity sdk = b.startOwn();
		// Advances the main looper's clock by 5 s, so the screen's timed return fires without
		// waiting in real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		return b.handBack(sdk);
	}

	@Test
	public void updateWithoutPairedDeviceReportsDeviceSetting() throws Exception {
		b.call("FinoPlugin", "update", "[]");
		assertEquals(DeviceSettingActivity.class.getName(), b.started().getComponent().getClassName());
		assertTrue(b.started().getBooleanExtra("IS_PAIR_DEVICE", false));
		// Handing the device-setting screen back while no device is bonded yields status 0 with
		// DEVICE FAILED.
		JSONObject o = b.handBack(b.startOwn()).get(0).json();
		assertEquals("0", o.getString("status"));
		assertEquals("DEVICE FAILED", o.getString("value"));
	}

	@Test
	public void updateAfterPairingStartsEmvFileDownload() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothDevice reader = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(reader).setName("FINO-BT");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(reader));
		b.call("FinoPlugin", "update", "[]");
		// The first update after bonding answers success; only the next update starts the
		// download, carrying the bonded device's name and address.
		JSONObject paired = b.handBack(b.startOwn()).get(0).json();
		assertEquals("1", paired.getString("status"));
		assertEquals("Successfull", paired.getString("value"));

		b.call("FinoPlugin", "update", "[]");
		Intent download = shadowOf(b.activity).getNextStartedActivity();
		assertEquals(EmvFileDownloadActivity.class.getName(), download.getComponent().getClassName());
		assertTrue(download.getBooleanExtra("isParamFileDownload", false));
		assertEquals("FINO-BT", download.getStringExtra("name"));
		assertEquals("00:11:22:33:44:55", download.getStringExtra("address"));
	}

	@Test
	public void transactionsAnswerDecryptedResponseOrErrorCode() throws Exception {
		// Each case pairs an action with the Amount its encrypted request must carry;
		// transactionstatus sends 0 although 250 is passed.
		String[][] cases = {{"withdraw", "250"}, {"enquiry", "250"}, {"transactionstatus", "0"}};
		for (String[] c : cases) {
			b.call("FinoPlugin", c[0], args("250", true));
			Intent request = b.started();
			assertEquals(MainTransactionActivity.class.getName(), request.getComponent().getClassName());
			// RequestData decrypts with the encryption key and HeaderData with the header key, and
			// ClientId travels in the header.
			assertEquals(c[1], new JSONObject(AES_BC.getInstance().decryptDecode(request.getStringExtra("RequestData"), KEY)).getString("Amount"));
			assertEquals("C42", new JSONObject(AES_BC.getInstance().decryptDecode(request.getStringExtra("HeaderData"), HEADER_KEY)).getString("ClientId"));
			JSONObject o = runTransaction().get(0).json();
			assertEquals(c[0], "1", o.getString("status"));
			JSONObject response = new JSONObject(o.getString("response"));
			assertEquals("REF9", response.getString("ClientRefID"));
			assertEquals("C42", response.getString("ClientId"));

			// The same action without ClientId makes the screen answer status 0 with value 101.
			b.call("FinoPlugin", c[0], args("250", false));
			o = runTransaction().get(0).json();
			assertEquals(c[0], "0", o.getString("status"));
			assertEquals("101", o.getString("value"));
		}
	}

	@Test
	public void cancelledTransactionGivesStatus2() throws Exception {
		b.call("FinoPlugin", "withdraw", args("100", true));
		Activity sdk = b.startOwn();
		// Backing out of the SDK screen counts as a cancellation and is reported as status 2.
		sdk.onBackPressed();
		assertEquals("2", b.handBack(sdk).get(0).json().getString("status"));
	}

	@Test
	public void malformedArgsGiveStatus2() throws Exception {
		// Arguments that are not JSON are answered at once from call itself, with status 2.
		JSONObject o = b.call("FinoPlugin", "withdraw", "[\"{not json\"]").get(0).json();
		assertEquals("2", o.getString("status"));
		assertEquals("Problem in Service, Please Retry!", o.getString("value"));
	}
}
