/*
 * Only one call is handled at a time, because `callbackId` and `calls` hold the current call's
 * state. The constructor must finish before anything else: it builds MainActivity, runs the
 * page-load callbacks by hand and does the handshake that yields the secret. After that, `call`
 * sends a prompt and polls, and `read` decodes each packed reply into `Result` objects. When
 * polling stops on a waiting activity, the test resolves it with `started` and `answer`, or with
 * `startOwn` then `handBack`. Either path polls again for the replies that follow.
 */
package com.services.rnfi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Test harness: starts MainActivity under Robolectric, lets its page load, and talks to the plugins
 * through Cordova's prompt bridge (gap_init / gap: / gap_poll:) the way the page's cordova.js does,
 * so each call goes through the real PluginManager.exec and each reply is read back from the real
 * NativeToJsMessageQueue.
 */
public class PluginBridge {
	public static final String PAGE = "file:///android_asset/www/index.html";
	/**
	 * This is a wall-clock limit on one poll loop. A call with no final result and no started
	 * activity returns whatever arrived before it ran out.
	 */
	private static final long WAIT_MS = 5000;

	/** One PluginResult as the page receives it. */
	public static class Result {
		public final String callbackId;
		/**
		 * This is decoded by position from the ordinal in the packed message, so it follows the
		 * declaration order of `PluginResult.Status`.
		 */
		public final PluginResult.Status status;
		/**
		 * True for an intermediate result. `done` keeps polling past such results.
		 */
		public final boolean keepCallback;
		/** The payload: JSON text, or the plain string / number / boolean, or "null". */
		public final String message;

		Result(String callbackId, PluginResult.Status status, boolean keepCallback, String message) {
			this.callbackId = callbackId;
			this.status = status;
			this.keepCallback = keepCallback;
			this.message = message;
		}

		/**
		 * Only valid when `message` holds a JSON object; otherwise the constructor throws.
		 */
		public JSONObject json() throws Exception {
			return new JSONObject(message);
		}

		@Override
		public String toString() {
			return status + " " + message + (keepCallback ? " (keepCallback)" : "");
		}
	}

	public final MainActivity activity;
	private final WebView webView;
	/**
	 * The value returned by gap_init. It is parsed as an integer at the head of every gap: call
	 * and appended to every gap_poll:.
	 */
	private final String secret;
	/**
	 * Only results sent to this id can end a poll, so late results from earlier calls never stop
	 * the current one.
	 */
	private String callbackId;
	private int calls;

	public PluginBridge() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs the work posted during setup so the WebView is attached before it is looked up.
		idle();
		// Assumes the WebView is the first child of the content frame.
		webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// No page really loads, so the client's start and finish callbacks are called directly
		// before the first prompt.
		webView.getWebViewClient().onPageStarted(webView, PAGE, null);
		webView.getWebViewClient().onPageFinished(webView, PAGE);
		secret = prompt("0", "gap_init:0"); // bridge mode 0: the page polls for messages
	}

	/** Sends one call as cordova.exec does; returns the results that come back before the call waits on an activity. */
	public List<Result> call(String service, String action, String jsonArgs) {
		// The counter spans all services, so a call to "A" followed by one to "B" yields ids "A1"
		// and "B2".
		callbackId = service + (++calls);
		List<Result> out = new ArrayList<>();
		// The arguments go in the prompt message, and [secret, service, action, callbackId] after
		// "gap:" goes in the default value. Messages already queued come back in the prompt's
		// answer and are decoded before polling starts.
		read(prompt(jsonArgs, "gap:" + new JSONArray().put(Integer.parseInt(secret)).put(service).put(action).put(callbackId)), out);
		return poll(out);
	}

	/** Lets an outside app handle intents of this action (category DEFAULT or LAUNCHER, as the caller resolves it). */
	public void install(String pkg, String action, String category) throws PackageManager.NameNotFoundException {
		// The component name is built from the package, so "com.example.app" becomes
		// "com.example.app.Main".
		ComponentName c = new ComponentName(pkg, pkg + ".Main");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(c);
		IntentFilter f = new IntentFilter(action);
		f.addCategory(category);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(c, f);
	}

	/** The Intent a plugin started for a result and not answered yet, or null. */
	public Intent started() {
		IntentForResult i;
		// Only the head of Robolectric's record is examined. Entries with a negative request code
		// are consumed so they cannot hide a later one.
		while ((i = shadowOf(activity).peekNextStartedActivityForResult()) != null && i.requestCode < 0) {
			shadowOf(activity).getNextStartedActivityForResult(); // a plain startActivity: nothing waits for it
		}
		// This peeks without consuming, so repeated calls return the same Intent until `answer`
		// takes it.
		return i == null ? null : i.intent;
	}

	/** True when the started Intent resolves to an activity of this app's manifest. */
	public boolean isOwn(Intent intent) {
		ResolveInfo ri = activity.getPackageManager().resolveActivity(intent, 0);
		// False when nothing resolves, so an Intent that only an installed outside app handles is
		// not counted as own.
		return ri != null && activity.getPackageName().equals(ri.activityInfo.packageName);
	}

	/** Hands a result back for the started Intent, as Android does when that activity finishes. */
	public List<Result> answer(int resultCode, Intent data) {
		// Expects `started()` to have just returned non-null, so the entry taken here is the one
		// the plugin waits on.
		IntentForResult i = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(i.intent, resultCode, data);
		// Polls with a fresh list for what the plugin sends after receiving the result.
		return poll(new ArrayList<>());
	}

	/** Starts the app's own activity for the started Intent and runs it until it has handled its start. */
	public Activity startOwn() throws ClassNotFoundException {
		Intent intent = started();
		// Requires an explicit component, since the class is loaded by the component's class name.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// `setup` takes the child through create, start and resume, with the Intent as its launch
		// intent.
		Activity child = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return child;
	}

	/** Hands the result the child activity set back to the plugin. */
	public List<Result> handBack(Activity child) {
		return answer(shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	public static void idle() {
		// Runs the tasks already due on the main looper without moving the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Polls as the page does until this call's final result arrives, an activity waits for a result, or time is up. */
	private List<Result> poll(List<Result> out) {
		long end = System.currentTimeMillis() + WAIT_MS;
		while (!done(out) && System.currentTimeMillis() < end) {
			// Main-looper work runs before each poll, so replies a plugin posts to the UI thread
			// are queued when the poll reads.
			idle();
			read(prompt("", "gap_poll:" + secret), out);
			try {
				// The pause gives plugin background threads time between polls.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt ends polling early with what has arrived.
				break;
			}
		}
		idle();
		return out;
	}

	private boolean done(List<Result> out) {
		for (Result r : out) {
			// A keepCallback result, or one for another id, does not end the wait.
			if (r.callbackId.equals(callbackId) && !r.keepCallback) {
				return true;
			}
		}
		// Polling also stops while an activity waits for a result, because no final result can
		// come until the test answers it.
		return started() != null;
	}

	private String prompt(String message, String defaultValue) {
		// The confirm callback does nothing; only the string Cordova stores in the result is read.
		JsPromptResult r = new JsPromptResult(x -> { });
		webView.getWebChromeClient().onJsPrompt(webView, PAGE, message, defaultValue, r);
		return r.getStringResult();
	}

	/** Decodes NativeToJsMessageQueue's packed messages: "len S|F keep status callbackId payload". */
	private static void read(String s, List<Result> out) {
		// Each message is "<length> <body>". For example, "10 S01 X1 sOK" is body "S01 X1 sOK":
		// keep flag '0', status ordinal 1, callback "X1", and payload "sOK", which decodes to
		// "OK".
		int i = 0;
		// Decoding stops at end of input or at a '*' marker; nothing after the marker is read
		// here.
		while (s != null && i < s.length() && s.charAt(i) != '*') {
			int sp = s.indexOf(' ', i);
			// The length slices the body exactly, so payloads may contain spaces.
			int len = Integer.parseInt(s.substring(i, sp));
			String m = s.substring(sp + 1, sp + 1 + len);
			i = sp + 1 + len;
			if (m.charAt(0) == 'J') {
				continue; // a JavaScript statement, not a plugin result
			}
			// The status digits run from index 2 to `a`, the callback id lies between `a` and `b`,
			// and the payload follows `b`.
			int a = m.indexOf(' ');
			int b = m.indexOf(' ', a + 1);
			String p = m.substring(b + 1);
			// An empty payload decodes as "null".
			char t = p.isEmpty() ? 'N' : p.charAt(0);
			// The payload prefix decides the result. 's' (string) and 'n' (number) drop the
			// letter, 't' and 'f' become true and false, and 'N' becomes "null". Any other
			// payload, such as JSON text, is kept whole.
			String msg = t == 's' || t == 'n' ? p.substring(1) : t == 't' ? "true" : t == 'f' ? "false" : t == 'N' ? "null" : p;
			out.add(new Result(m.substring(a + 1, b), PluginResult.Status.values()[Integer.parseInt(m.substring(2, a))],
					m.charAt(1) == '1', msg));
		}
	}
}
