/*
 * Robolectric tests of the CIEPrintIntent Cordova plugin through PluginBridge: each test calls an
 * action with JSON arguments, checks the intent started for the print app, then the plugin results
 * that follow the activity's answer. Cases cover printing, reading and setting the configuration,
 * a missing print app, toasts, opening settings and bad input.
 */
package com.melvaren.cordova.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.services.rnfi.PluginBridge;
import com.services.rnfi.PluginBridge.Result;

import java.util.List;

import org.apache.cordova.PluginResult.Status;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CIEPrintIntentTest {
	private static final String PRINT = "com.melvaren.intent.action.print.html";
	private static final String APP = "com.melvaren.print";

	/**
	 * Registers APP as handling the PRINT action in the default category, so the plugin finds a
	 * print app.
	 */
	private PluginBridge withPrintApp() throws Exception {
		PluginBridge b = new PluginBridge();
		b.install(APP, PRINT, Intent.CATEGORY_DEFAULT);
		return b;
	}

	/**
	 * The call itself gives no result; the JSON with printer_name, disconnect_delay and
	 * printer_size comes only after the activity answers OK with those extras.
	 */
	@Test
	public void printHTMLReturnsConfiguration() throws Exception {
		PluginBridge b = withPrintApp();
		assertEquals(0, b.call("CIEPrintIntent", "printHTML", "[{\"print_data\":\"<b>Hi</b>\"}]").size());
		assertEquals(PRINT, b.started().getAction());
		assertEquals("<b>Hi</b>", b.started().getStringExtra("PRINT_DATA"));
		List<Result> r = b.answer(Activity.RESULT_OK, new Intent().putExtra("printer_name", "BT-58").putExtra("disconnect_delay", 5).putExtra("printer_size", 3));
		assertEquals(Status.OK, r.get(0).status);
		JSONObject o = r.get(0).json();
		assertEquals("BT-58", o.getString("printer_name"));
		assertEquals(5, o.getInt("disconnect_delay"));
		assertEquals(3, o.getInt("printer_size"));
	}

	/**
	 * An OK answer with no extras gives printer_name as JSON null and 2 for both disconnect_delay
	 * and printer_size.
	 */
	@Test
	public void getPrinterConfigurationDefaultsMissingValues() throws Exception {
		PluginBridge b = withPrintApp();
		b.call("CIEPrintIntent", "getPrinterConfiguration", "[]");
		assertEquals("GET_PRINTER_CONFIG", b.started().getStringExtra("PRINT_CONFIG"));
		JSONObject o = b.answer(Activity.RESULT_OK, new Intent()).get(0).json();
		assertEquals(JSONObject.NULL, o.get("printer_name"));
		assertEquals(2, o.getInt("disconnect_delay"));
		assertEquals(2, o.getInt("printer_size"));
	}

	/**
	 * A canceled answer gives NO_RESULT with keepCallback false, so the callback is not kept.
	 */
	@Test
	public void selectPrinterCanceledGivesNoResult() throws Exception {
		PluginBridge b = withPrintApp();
		b.call("CIEPrintIntent", "selectPrinter", "[]");
		assertEquals("SET_PRINTER", b.started().getStringExtra("PRINT_CONFIG"));
		List<Result> r = b.answer(Activity.RESULT_CANCELED, null);
		assertEquals(Status.NO_RESULT, r.get(0).status);
		assertEquals(false, r.get(0).keepCallback);
	}

	/**
	 * A result code that is neither OK nor canceled, here 7, becomes an ERROR whose message is
	 * that code as text.
	 */
	@Test
	public void setPrinterSizeErrorCode() throws Exception {
		PluginBridge b = withPrintApp();
		b.call("CIEPrintIntent", "setPrinterSize", "[{\"printer_size\":3}]");
		assertEquals("SET_PRINT_WIDTH", b.started().getStringExtra("PRINT_CONFIG"));
		assertEquals(3, b.started().getIntExtra("PRINTER_WIDTH", 0));
		List<Result> r = b.answer(7, null);
		assertEquals(Status.ERROR, r.get(0).status);
		assertEquals("7", r.get(0).message);
	}

	/**
	 * disconnect_delay arrives as the string "10" yet goes out as the int extra 10; an OK answer
	 * without data gives the message OK.
	 */
	@Test
	public void setDisconnectDelayOkWithoutData() throws Exception {
		PluginBridge b = withPrintApp();
		b.call("CIEPrintIntent", "setDisconnectDelay", "[{\"disconnect_delay\":\"10\"}]");
		assertEquals("SET_DISCONNECT_DELAY", b.started().getStringExtra("PRINT_CONFIG"));
		assertEquals(10, b.started().getIntExtra("DISCONNECT_DELAY", 0));
		List<Result> r = b.answer(Activity.RESULT_OK, null);
		assertEquals(Status.OK, r.get(0).status);
		assertEquals("OK", r.get(0).message);
	}

	/**
	 * Without an installed print app nothing is started and the call answers OK at once; after
	 * PluginBridge.idle, the dialog's positive button must have opened the store page for APP.
	 */
	@Test
	public void noPrintAppOffersInstall() throws Exception {
		PluginBridge b = new PluginBridge();
		List<Result> r = b.call("CIEPrintIntent", "printHTML", "[{\"print_data\":\"x\"}]");
		assertEquals(Status.OK, r.get(0).status);
		assertNull(b.started());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("CIE Print Service is missing, Do you want to install it?", shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		PluginBridge.idle();
		Intent store = shadowOf(b.activity.getApplication()).getNextStartedActivity();
		assertEquals("https://play.google.com/store/apps/details?id=com.melvaren.print", store.getDataString());
	}

	/**
	 * A toast needs no print app; "long" is passed as the duration.
	 */
	@Test
	public void toastShowsMessage() throws Exception {
		PluginBridge b = new PluginBridge();
		List<Result> r = b.call("CIEPrintIntent", "toast", "[{\"message\":\"Printed\",\"duration\":\"long\"}]");
		assertEquals(Status.OK, r.get(0).status);
		assertEquals("Printed", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Only a launcher entry for APP is installed here, and the started activity's package must be
	 * APP.
	 */
	@Test
	public void openPrinterSettingsLaunchesPrintApp() throws Exception {
		PluginBridge b = new PluginBridge();
		b.install(APP, Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
		List<Result> r = b.call("CIEPrintIntent", "openPrinterSettings", "[]");
		assertEquals(Status.OK, r.get(0).status);
		assertEquals(APP, shadowOf(b.activity.getApplication()).getNextStartedActivity().getComponent().getPackageName());
	}

	/**
	 * An unknown action and an empty print_data each give an ERROR with the message checked below.
	 */
	@Test
	public void badCallsGiveErrors() throws Exception {
		PluginBridge b = withPrintApp();
		List<Result> r = b.call("CIEPrintIntent", "print", "[]");
		assertEquals(Status.ERROR, r.get(0).status);
		assertEquals("\"print\" is not a recognized action.", r.get(0).message);
		r = b.call("CIEPrintIntent", "printHTML", "[{\"print_data\":\"\"}]");
		assertEquals(Status.ERROR, r.get(0).status);
		assertEquals("No Data to print", r.get(0).message);
	}
}
