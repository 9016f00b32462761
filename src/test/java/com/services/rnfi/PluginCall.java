package com.services.rnfi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.finopaytech.finosdk.helpers.FinoApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's launcher, run only by name (-Dtest=PluginCall): starts the app, sends one plugin call
 * (-Dservice, -Daction, -Dargs) and prints every PluginResult. -Dapp=package/action stands for an outside
 * app installed to handle that action. An activity started for a result is run when it is the app's own;
 * otherwise its Intent is printed and -Dresult (result code, -1 = OK) with -Dextras (JSON object, or none
 * for no data) is handed back.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginCall {
	@Test
	public void call() throws Exception {
		String fino = System.getProperty("finoKeys"); // the Fino client's body and header keys, "key,headerKey"
		if (fino != null) {
			FinoApplication.setClientKeys(fino.split(",")[0], fino.split(",")[1]);
		}
		PluginBridge b = new PluginBridge();
		String app = System.getProperty("app");
		if (app != null) {
			String[] p = app.split("/", 2);
			b.install(p[0], p[1], Intent.ACTION_MAIN.equals(p[1]) ? Intent.CATEGORY_LAUNCHER : Intent.CATEGORY_DEFAULT);
		}
		print(b.call(System.getProperty("service"), System.getProperty("action"), System.getProperty("args", "[]")));
		for (Intent i; (i = b.started()) != null; ) {
			System.out.println("Started for a result: " + i + " extras " + i.getExtras());
			if (b.isOwn(i)) {
				Activity child = b.startOwn();
				for (long end = System.currentTimeMillis() + 60000; !child.isFinishing() && System.currentTimeMillis() < end; ) {
					Thread.sleep(50);
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // the clock moves with real time
					answerDialogs();
				}
				print(b.handBack(child));
			} else {
				print(b.answer(Integer.parseInt(System.getProperty("result", "0")), data(System.getProperty("extras"))));
			}
		}
	}

	private int dialogs;
	private int toasts;

	/** Prints each new dialog's and toast's text, and presses the dialog's positive (or only) button as a user would. */
	private void answerDialogs() {
		for (; toasts < ShadowToast.shownToastCount(); toasts++) {
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		}
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (; dialogs < shown.size(); dialogs++) {
			Dialog d = shown.get(dialogs);
			List<View> buttons = new ArrayList<>();
			System.out.println("Dialog: " + texts(d.getWindow().getDecorView(), buttons));
			View ok = d instanceof AlertDialog ? ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)
					: buttons.size() == 1 ? buttons.get(0) : null;
			if (d.isShowing() && ok != null && ok.isShown()) {
				ok.performClick();
				PluginBridge.idle();
			}
		}
	}

	private static String texts(View v, List<View> buttons) {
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

	private static void print(List<PluginBridge.Result> results) {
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
