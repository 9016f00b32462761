package com.services.rnfi;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.finopaytech.finosdk.helpers.FinoApplication;
import com.raltevan.sdk.util.SharedPreferenceDataUtil;
import com.raltevan.sdk.util.UtilManager;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import microatmhost.MicroAtmHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import paymentserver.PaymentServer;
import testsupport.HttpClientRunner;
import testsupport.MicroAtmStandIns;
import testsupport.ReaderLinks;

/**
 * The README's launcher, run only by name (-Dtest=PluginCall): starts the app, sends one plugin call
 * (-Dservice, -Daction, -Dargs) and prints every PluginResult. -Dapp=package/action stands for an outside
 * app installed to handle that action. An activity started for a result is run when it is the app's own
 * (the clock moving with real time, each dialog and toast printed, each dialog's positive button pressed
 * as a user would); otherwise its Intent is printed and -Dresult (result code, -1 = OK) with -Dextras
 * (JSON object, or none for no data) is handed back. The stand-ins a plugin reaches come up from options;
 * one left out stays out:
 * -Dmerchant=merchantKey,partnerKey,userId,merchantId,loginId the payment server with that merchant, the
 * SDK pointed at it (-DissuerCode: its issuer's answer, default 00); -Dreader=name/address a bonded card
 * reader, served over classic Bluetooth and BLE by CardReaderStandIn with the settings of the properties
 * file -DreaderSettings; -DfinoKeys=key,headerKey the Fino client's keys; -Dimei the phone's IMEI;
 * -DmatmMerchant=id,password and -DmatmAccount=pan,pin,balance,bank,cardType the micro-ATM host;
 * -Dswiper a bonded swiper served by SwiperStandIn with the settings of that properties file.
 */
@RunWith(HttpClientRunner.class)
public class PluginCall {
	@Test
	public void call() throws Exception {
		Application context = RuntimeEnvironment.getApplication();
		// These permissions are granted up front so plugins that check them go on without a
		// permission request.
		shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		String[] merchant = option("merchant");
		if (merchant != null) {
			PaymentServer server = new PaymentServer();
			// The userId and merchantId parts are parsed as longs; a non-numeric value throws and
			// ends the run.
			server.addMerchant(merchant[0], merchant[1], Long.parseLong(merchant[2]), Long.parseLong(merchant[3]), merchant[4]);
			// Without `-DissuerCode` the server's existing value is kept.
			server.issuerCode = System.getProperty("issuerCode", server.issuerCode);
			server.start();
			// `commit` stores the URL before any plugin reads it.
			new SharedPreferenceDataUtil(context).prefs.edit().putString(UtilManager.PAYMENT_SERVER_URL, server.getUrl()).commit();
		}
		String[] reader = option("reader");
		if (reader != null) {
			// The second part of name/address is the Bluetooth address.
			BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(reader[1]);
			shadowOf(device).setName(reader[0]);
			shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
			// Without readerSettings the device is only bonded and nothing serves its links.
			if (System.getProperty("readerSettings") != null) {
				ReaderLinks.classic(reader[1], settings("readerSettings"));
				ReaderLinks.ble(reader[1], settings("readerSettings"));
			}
		}
		String[] fino = option("finoKeys");
		if (fino != null) {
			FinoApplication.setClientKeys(fino[0], fino[1]);
		}
		if (System.getProperty("imei") != null) {
			// READ_PHONE_STATE is granted only when an IMEI is given.
			shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
			shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(System.getProperty("imei"));
		}
		String[] matmMerchant = option("matmMerchant");
		String[] account = option("matmAccount");
		// One host starts when either option is present; each option adds only its own record.
		if (matmMerchant != null || account != null) {
			MicroAtmHost host = MicroAtmStandIns.startHost();
			if (matmMerchant != null) {
				host.addMerchant(matmMerchant[0], matmMerchant[1]);
			}
			if (account != null) {
				host.addAccount(account[0], account[1], account[2], account[3], account[4]);
			}
		}
		if (System.getProperty("swiper") != null) {
			MicroAtmStandIns.bondSwiper(settings("swiper"));
		}
		PluginBridge b = new PluginBridge();
		String app = System.getProperty("app");
		if (app != null) {
			// Limit 2 keeps any further '/' inside the action.
			String[] p = app.split("/", 2);
			// For example, "com.example.app/android.intent.action.MAIN" installs
			// com.example.app.Main under LAUNCHER; any other action gets DEFAULT.
			b.install(p[0], p[1], Intent.ACTION_MAIN.equals(p[1]) ? Intent.CATEGORY_LAUNCHER : Intent.CATEGORY_DEFAULT);
		}
		// When `-Dargs` is not given, the call gets an empty argument array.
		print(b.call(System.getProperty("service"), System.getProperty("action"), System.getProperty("args", "[]")));
		// `started()` skips plain startActivity entries, so only Intents awaiting a result are
		// handled here.
		for (Intent i; (i = b.started()) != null; ) {
			System.out.println("Started for a result: " + i + " extras " + i.getExtras());
			if (b.isOwn(i)) {
				Activity child = b.startOwn();
				// The child runs at most 60 seconds of wall time. One still open then is handed
				// back with whatever result it has set.
				for (long end = System.currentTimeMillis() + 60000; !child.isFinishing() && System.currentTimeMillis() < end; ) {
					Thread.sleep(50);
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // the clock moves with real time
					answerDialogs();
				}
				print(b.handBack(child));
			} else {
				// `-Dresult` defaults to 0, which is Activity.RESULT_CANCELED.
				print(b.answer(Integer.parseInt(System.getProperty("result", "0")), data(System.getProperty("extras"))));
			}
		}
	}

	/** The option's comma-separated values (name/address for -Dreader), or null. */
	private static String[] option(String name) {
		String v = System.getProperty(name);
		// Values are not trimmed, so "a, b" yields "a" and " b".
		return v == null ? null : v.split(name.equals("reader") ? "/" : ",");
	}

	private static Properties settings(String option) throws IOException {
		Properties p = new Properties();
		// The property holds a file path; a missing file throws and ends the run.
		try (Reader r = new FileReader(System.getProperty(option))) {
			p.load(r);
		}
		return p;
	}

	/**
	 * This is the index into ShadowDialog's list of shown dialogs of the first dialog not yet
	 * finished with.
	 */
	private int dialogs;
	/**
	 * The wall-clock time after which the current dialog is answered. 0 means it has not been
	 * printed yet.
	 */
	private long due;
	/**
	 * The number of shown toasts already printed.
	 */
	private int toasts;

	/**
	 * Prints each new dialog's and toast's text; a dialog still showing two seconds later (the user reads
	 * it first) gets its positive (or only) button pressed.
	 */
	private void answerDialogs() {
		List<Toast> shownToasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (; toasts < shownToasts.size(); toasts++) {
			System.out.println("Toast: " + text(shownToasts.get(toasts)));
		}
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Moving to the next dialog resets `due`, so each dialog is printed once and gets its own
		// two seconds.
		for (; dialogs < shown.size(); dialogs++, due = 0) {
			Dialog d = shown.get(dialogs);
			List<View> buttons = new ArrayList<>();
			String text = texts(d.getWindow().getDecorView(), buttons);
			if (due == 0) {
				System.out.println("Dialog: " + text);
				due = System.currentTimeMillis() + 2000;
			}
			// Returning here leaves `dialogs` on the waiting dialog, so the next call resumes with
			// it. A dialog closed in the meantime is passed over without waiting.
			if (d.isShowing() && System.currentTimeMillis() < due) {
				return;
			}
			// An AlertDialog uses its positive button. Any other dialog is pressed only when
			// exactly one Button was found.
			View ok = d instanceof AlertDialog ? ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)
					: buttons.size() == 1 ? buttons.get(0) : null;
			if (d.isShowing() && ok != null && ok.isShown()) {
				ok.performClick();
				// Runs the work the click posted straight away.
				PluginBridge.idle();
			}
		}
	}

	/** The text a toast was shown with, which its shadow keeps. */
	private static String text(Toast toast) {
		try {
			// Reflection is used because the toast text sits in the shadow's private field "text".
			Field text = ShadowToast.class.getDeclaredField("text");
			text.setAccessible(true);
			return (String) text.get(Shadow.extract(toast));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String texts(View v, List<View> buttons) {
		// This check comes before the TextView branch, so buttons, which are TextViews too, are
		// collected and their labels kept out of the dialog text.
		if (v instanceof Button) {
			buttons.add(v);
		} else if (v instanceof TextView && v.isShown()) {
			return ((TextView) v).getText() + " ";
		} else if (v instanceof ViewGroup) {
			StringBuilder s = new StringBuilder();
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				s.append(texts(((ViewGroup) v).getChildAt(i), buttons));
			}
			return s.toString();
		}
		return "";
	}

	private void print(List<PluginBridge.Result> results) {
		// Dialogs and toasts raised while the call ran are printed before its results.
		answerDialogs();
		for (PluginBridge.Result r : results) {
			System.out.println("PluginResult: " + r);
		}
	}

	private static Intent data(String extras) throws Exception {
		if (extras == null) {
			return null;
		}
		Intent data = new Intent();
		JSONObject o = new JSONObject(extras);
		for (Iterator<String> k = o.keys(); k.hasNext(); ) {
			String key = k.next();
			Object v = o.get(key);
			// Integers are checked before Number so whole numbers stay int extras. For example,
			// {"code":5,"amt":1.5} yields int 5 and double 1.5, and a long also becomes a double.
			if (v instanceof Integer) {
				data.putExtra(key, (Integer) v);
			} else if (v instanceof Boolean) {
				data.putExtra(key, (Boolean) v);
			} else if (v instanceof Number) {
				data.putExtra(key, ((Number) v).doubleValue());
			} else {
				data.putExtra(key, String.valueOf(v));
			}
		}
		return data;
	}
}
