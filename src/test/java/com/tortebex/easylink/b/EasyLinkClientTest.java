/*
 * Registers the server's component and intent filter with the package manager shadow, and gives
 * bindService the binder of a Robolectric-built EasyService. It then checks that connect returns 0
 * and leaves the client connected.
 */
package com.tortebex.easylink.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Looper;

import com.pax.easylinkserver.EasyService;

import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EasyLinkClientTest {

	@Test
	public void connectBindsTheServerAndReturnsTheCodeOfItsAnswer() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ComponentName server = new ComponentName("com.pax.easylinkserver", EasyService.class.getName());
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(server);
		shadowOf(app.getPackageManager()).addIntentFilterForService(server, new IntentFilter("com.pax.easylinkserver.EasyService"));
		shadowOf(app).setComponentNameAndServiceForBindService(server, Robolectric.setupService(EasyService.class).onBind(null));

		final EasyLinkClient client = EasyLinkClient.getInstance(app);
		// `connect` can block for up to 5000 ms, so it runs on a worker while this thread idles
		// the main looper, where the bind's service connection is delivered.
		FutureTask<Integer> code = new FutureTask<>(() -> client.connect(5000));
		new Thread(code).start();
		// The loop ends only when `connect` finishes, either by returning or by throwing.
		while (!code.isDone()) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(0, (int) code.get());
		assertTrue(client.isConnected());
	}
}
