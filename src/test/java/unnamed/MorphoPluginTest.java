package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;

import com.services.rnfi.PluginBridge;
import com.services.rnfi.PluginBridge.Result;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MorphoPluginTest {
	private static final String INFO = "in.gov.uidai.rdservice.fp.INFO";
	private static final String CAPTURE = "in.gov.uidai.rdservice.fp.CAPTURE";

	@Test
	public void availabilityReturnsDeviceInfo() throws Exception {
		PluginBridge b = new PluginBridge();
		b.install("com.mantra.rdservice", INFO, Intent.CATEGORY_DEFAULT);
		assertEquals(0, b.call("MorphoPlugin", "availability", "[\"com.mantra.rdservice\"]").size());
		assertEquals("com.mantra.rdservice", b.started().getPackage());
		List<Result> r = b.answer(Activity.RESULT_OK, new Intent().putExtra("DEVICE_INFO", "<DeviceInfo/>").putExtra("RD_SERVICE_INFO", "<RDService/>"));
		JSONObject o = r.get(0).json();
		assertEquals("DeviceInfo found", o.getString("value"));
		assertEquals("<DeviceInfo/>", o.getString("deviceInfo"));
		assertEquals("<RDService/>", o.getString("rdServiceInfo"));
	}
}
