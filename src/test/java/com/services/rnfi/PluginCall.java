package com.services.rnfi;

import android.app.Activity;
import android.content.Intent;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
				for (long end = System.currentTimeMillis() + 10000; !child.isFinishing() && System.currentTimeMillis() < end; ) {
					Thread.sleep(50);
					PluginBridge.idle();
				}
				print(b.handBack(child));
			} else {
				print(b.answer(Integer.parseInt(System.getProperty("result", "0")), data(System.getProperty("extras"))));
			}
		}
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
