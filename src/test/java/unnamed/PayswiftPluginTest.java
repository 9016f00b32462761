package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.raltevan.sdk.auth.AccountValidator;
import com.raltevan.sdk.util.SharedPreferenceDataUtil;
import com.raltevan.sdk.util.UtilManager;
import com.services.rnfi.PaymentTransactionActivity;
import com.services.rnfi.PluginBridge;
import com.services.rnfi.PluginBridge.Result;

import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowToast;

import paymentserver.PaymentServer;
import testsupport.HttpClientRunner;
import testsupport.ReaderLinks;

@RunWith(HttpClientRunner.class)
public class PayswiftPluginTest {
	private static final String ADDRESS = "00:11:22:33:44:55";
	private static final String MERCHANT_KEY = "MERCHANT0001";
	private static final String PARTNER_KEY = "PARTNER00001";

	private final PaymentServer server = new PaymentServer();
	private final Properties reader = new Properties();
	private PluginBridge b;
	/**
	 * Only pair sets this, so tearDown closes a classic link and skips BLE runs.
	 */
	private ShadowBluetoothSocket link;
	/** The page's deviceCommMode: the reader's link. */
	private int commMode = 0;

	@Before
	public void setUp() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		server.addMerchant(MERCHANT_KEY, PARTNER_KEY, 42, 1001, "shop@example.com");
		server.start();
		// The SDK reads the server URL from these preferences, so it is committed before any
		// action runs.
		new SharedPreferenceDataUtil(RuntimeEnvironment.getApplication()).prefs.edit()
				.putString(UtilManager.PAYMENT_SERVER_URL, server.getUrl()).commit();
		reader.setProperty("posId", "1A2B3C4D");
		b = new PluginBridge();
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
		if (link != null) {
			// ends the closed link's reader thread now, so its last word (CONNECTED_FAIL) misses the next test's link
			link.getInputStreamFeeder().close();
			Thread.sleep(100);
		}
	}

	/** Bonds a reader of this name, served by the reader stand-in over its classic Bluetooth socket. */
	private void pair(String name) throws Exception {
		bond(name);
		link = ReaderLinks.classic(ADDRESS, reader);
	}

	private void bond(String name) {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
		shadowOf(device).setName(name);
		// The reader becomes the only bonded device, and its name and ADDRESS are what the plugin
		// passes to the screen.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
	}

	private String args(String merchantKey, String paymentType, String amount) throws Exception {
		// The argument is an array holding one string, the JSON object's text, not the object
		// itself.
		return new JSONArray().put(new JSONObject().put("PARTNERAPIKEY", PARTNER_KEY).put("MERCHANTAPIKEY", merchantKey)
				.put("merchantRefNo", "REF-77").put("deviceCommMode", commMode).put("paymentType", paymentType)
				.put("amount", amount).put("cashbackamount", "0").toString()).toString();
	}

	/** Runs the transaction screen, confirming each alert it shows ("card reader is ON?" first), until it finishes. */
	private List<Result> confirmAndRun(Activity screen) throws Exception {
		AlertDialog confirmed = null;
		// At most 400 rounds of 25 ms, about 10 s; each alert is clicked once, because the latest
		// dialog stays the latest until another one is shown.
		for (int i = 0; i < 400 && !screen.isFinishing(); i++) {
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			if (alert != confirmed && alert.isShowing()) {
				confirmed = alert;
				alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			}
			PluginBridge.idle();
			Thread.sleep(25);
		}
		assertTrue("transaction screen still open", screen.isFinishing());
		return b.handBack(screen);
	}

	@Test
	public void withoutPairedReaderOrWithBadKeysTheActionIsInvalid() throws Exception {
		// With no bonded reader, the action is refused straight away as INVALID_ACTION.
		assertEquals(PluginResult.Status.INVALID_ACTION, b.call("PayswiftPlugin", "withdraw", args(MERCHANT_KEY, "CashAtPOS", "10")).get(0).status);
		pair("C-ME30S");
		// With a reader bonded, a merchant key such as SHORT is still refused the same way.
		assertEquals(PluginResult.Status.INVALID_ACTION, b.call("PayswiftPlugin", "enquiry", args("SHORT", "BalanceEnquiry", "0")).get(0).status);
	}

	@Test
	public void deviceStatusActivatesTheAccountAndChecksTheReader() throws Exception {
		pair("C-ME30S");
		b.call("PayswiftPlugin", "enquiry", args(MERCHANT_KEY, "devicestatus", "0"));
		Intent screen = b.started();
		assertTrue(b.isOwn(screen));
		assertEquals(PaymentTransactionActivity.class.getName(), screen.getComponent().getClassName());
		assertEquals(ADDRESS, screen.getStringExtra("macAddress"));
		assertEquals("C-ME30S", screen.getStringExtra("devicename"));
		// devicestatus starts activation in the background, and waiting here keeps the screen from
		// running on an account that is not yet activated.
		awaitActivation();

		JSONObject o = confirmAndRun(b.startOwn()).get(0).json();
		assertTrue(ShadowToast.showedToast("Card reader 1A2B3C4D is available."));
		// A device check reports the reader's posId in a toast and ends as a cancelled transaction
		// with status 0.
		assertEquals("0", o.getString("status"));
		assertEquals("TRANSACTION CANCELED.", o.getString("value"));
	}

	@Test
	public void readerIsCheckedOnceTheUserTurnsBluetoothOn() throws Exception {
		pair("C-ME30S");
		b.call("PayswiftPlugin", "enquiry", args(MERCHANT_KEY, "devicestatus", "0"));
		awaitActivation();
		// Bluetooth is turned off before the screen is created, so the screen must ask the user to
		// enable it.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		ActivityController<PaymentTransactionActivity> screen = Robolectric.buildActivity(PaymentTransactionActivity.class, b.started()).setup();
		Intent enable = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
		// the system's prompt covers (pauses) the screen until the user agrees
		screen.pause();
		// Bluetooth comes on before the result is delivered, and the screen resumes only
		// afterwards, when it goes on to check the reader.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(screen.get()).receiveResult(enable, Activity.RESULT_OK, null);
		screen.resume();
		JSONObject o = confirmAndRun(screen.get()).get(0).json();
		assertTrue(ShadowToast.showedToast("Card reader 1A2B3C4D is available."));
		assertEquals("TRANSACTION CANCELED.", o.getString("value"));
	}

	@Test
	public void cardTransactionRefusedByTheReaderComesBackCancelled() throws Exception {
		pair("C-ME30S");
		// With no card set on the reader, the screen reports the reader's TIMEOUT under error code
		// 101010.
		b.call("PayswiftPlugin", "withdraw", args(MERCHANT_KEY, "CashAtPOS", "10.00"));
		JSONObject o = confirmAndRun(b.startOwn()).get(0).json();
		assertEquals("0", o.getString("status"));
		assertEquals("101010", o.getString("errorcode"));
		assertEquals("Card reader error: TIMEOUT", o.getString("value"));
	}

	/** The plugin activates the account in the background; a sale started before it ends is refused. */
	private void awaitActivation() throws InterruptedException {
		// Up to 200 checks 25 ms apart, about 5 s.
		for (int i = 0; i < 200 && !new AccountValidator(RuntimeEnvironment.getApplication()).isAccountActivated(); i++) {
			Thread.sleep(25);
		}
		assertTrue(new AccountValidator(RuntimeEnvironment.getApplication()).isAccountActivated());
	}

	private void swipeCard() {
		reader.setProperty("swipe.maskedPAN", "476173XXXXXX0119");
		reader.setProperty("swipe.serviceCode", "201");
		reader.setProperty("swipe.expiryDate", "2912");
		reader.setProperty("swipe.track2", "A1B2C3D4E5F60718");
		reader.setProperty("swipe.ksn", "FFFF9876543210E00001");
	}

	/** Runs a sale of 10.00 through the reader; returns the details of it the page was given. */
	private JSONObject sale() throws Exception {
		b.call("PayswiftPlugin", "withdraw", args(MERCHANT_KEY, "CashAtPOS", "10.00"));
		awaitActivation();
		JSONObject o = confirmAndRun(b.startOwn()).get(0).json();
		// The JSON itself serves as the failure message, so a refused sale shows its reason.
		assertEquals(o.toString(), "1", o.getString("status"));
		// response holds a JSON array as a string, and its first entry is this sale.
		JSONObject sale = new JSONArray(o.getString("response")).getJSONObject(0);
		assertEquals(10.0, sale.getDouble("amount"), 0);
		assertEquals("CashAtPOS", sale.getString("transactionType"));
		return sale;
	}

	@Test
	public void swipedCardSaleComesBackWithItsDetails() throws Exception {
		swipeCard();
		pair("C-ME30S");
		JSONObject sale = sale();
		assertEquals("APPROVED (00)", sale.getString("paymentStatus"));
		assertEquals("SWIPE", sale.getString("paymentType"));
		assertEquals("1", sale.getString("RRN"));
	}

	@Test
	public void saleOverBluetoothLeReachesTheReader() throws Exception {
		// 1 selects the BLE link; the device is only bonded and gets no classic socket, so link
		// stays null.
		commMode = 1;
		swipeCard();
		bond("C-ME30S");
		ReaderLinks.ble(ADDRESS, reader);
		assertEquals("APPROVED (00)", sale().getString("paymentStatus"));
	}

	@Test
	public void saleOfAnAccountTheServerDidNotActivateIsRefused() throws Exception {
		swipeCard();
		pair("C-ME30S");
		// MERCHANT0002 was never added to the server, so the sale answers Invalid session : 02 and
		// the server records nothing.
		b.call("PayswiftPlugin", "withdraw", args("MERCHANT0002", "CashAtPOS", "10.00"));
		JSONObject o = confirmAndRun(b.startOwn()).get(0).json();
		assertEquals("0", o.getString("status"));
		assertEquals("101010", o.getString("errorcode"));
		assertEquals("Invalid session : 02", o.getString("value"));
		assertTrue(server.records.isEmpty());
	}

	/**
	 * Runs a sale of a chip card through the reader: it asks for the time and to go online, gets the
	 * issuer's answer and ends; returns the sale's details the page was given after its completion.
	 */
	private JSONObject chipCardSale() throws Exception {
		reader.setProperty("icc.data", "5A0847617300000001195F2403291231");
		pair("C-ME30S");
		JSONObject sale = sale();
		assertEquals("EMV", sale.getString("paymentType"));
		return sale;
	}

	@Test
	public void chipCardSaleGoesOnlineAndComesBackWithItsCompletion() throws Exception {
		assertEquals("APPROVED (00)", chipCardSale().getString("paymentStatus"));
	}

	@Test
	public void chipCardTheIssuerDeclinesComesBackDeclined() throws Exception {
		// The issuer's answer code returned for the online request; the sale's paymentStatus
		// carries it, as in DECLINED (51).
		server.issuerCode = "51";
		assertEquals("DECLINED (51)", chipCardSale().getString("paymentStatus"));
	}
}
