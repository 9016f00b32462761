/*
 * Checks MorphoPlugin against RD service apps installed through PluginBridge. availability sends
 * the INFO intent to the named package and returns its device and service info. capture sends the
 * CAPTURE intent with the PID options and maps the flags in the answer to a status. When no
 * matching app is installed, or the package is not recognised, the plugin answers at once and
 * starts nothing.
 */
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
		// The call itself gives no result; the result comes only after the started app answers.
		assertEquals(0, b.call("MorphoPlugin", "availability", "[\"com.mantra.rdservice\"]").size());
		assertEquals("com.mantra.rdservice", b.started().getPackage());
		List<Result> r = b.answer(Activity.RESULT_OK, new Intent().putExtra("DEVICE_INFO", "<DeviceInfo/>").putExtra("RD_SERVICE_INFO", "<RDService/>"));
		JSONObject o = r.get(0).json();
		assertEquals("DeviceInfo found", o.getString("value"));
		assertEquals("<DeviceInfo/>", o.getString("deviceInfo"));
		assertEquals("<RDService/>", o.getString("rdServiceInfo"));
	}

	@Test
	public void captureReturnsPidDataOrDeviceFlags() throws Exception {
		PluginBridge b = new PluginBridge();
		b.install("com.secugen.rdservice", CAPTURE, Intent.CATEGORY_DEFAULT);
		// Each case holds an extra flag set in the answer, the expected status and the expected
		// message. No flag means data found, DNC or DNR give status 2, and the DNR message keeps
		// its leading space.
		String[][] cases = {{null, "1", "Data found"}, {"DNC", "2", "Device not connected"}, {"DNR", "2", " Device not registered"}};
		for (String[] c : cases) {
			b.call("MorphoPlugin", "capture", "[\"com.secugen.rdservice\", \"<PidOptions/>\"]");
			assertEquals("<PidOptions/>", b.started().getStringExtra("PID_OPTIONS"));
			Intent data = new Intent().putExtra("PID_DATA", "<PidData/>");
			if (c[0] != null) {
				data.putExtra(c[0], "y");
			}
			JSONObject o = b.answer(Activity.RESULT_OK, data).get(0).json();
			assertEquals(c[1], o.getString("status"));
			assertEquals(c[2], o.getString("value"));
			// PID_DATA is returned as rdServiceResponse whatever flags are set.
			assertEquals("<PidData/>", o.getString("rdServiceResponse"));
		}
	}

	@Test
	public void nullBundleIsInvalidResponse() throws Exception {
		PluginBridge b = new PluginBridge();
		b.install("com.scl.rdservice", INFO, Intent.CATEGORY_DEFAULT);
		b.call("MorphoPlugin", "availability", "[\"com.scl.rdservice\"]");
		// A cancelled answer with no intent is reported through the result's message field.
		assertEquals("Invalid response found", b.answer(Activity.RESULT_CANCELED, null).get(0).message);
	}

	@Test
	public void noRdServiceAppIsNotAvailable() throws Exception {
		PluginBridge b = new PluginBridge();
		List<Result> r = b.call("MorphoPlugin", "capture", "[\"com.mantra.rdservice\", \"<PidOptions/>\"]");
		assertEquals("RDService Not Available", r.get(0).json().getString("value"));
		assertEquals("2", r.get(0).json().getString("status"));
		assertNull(b.started());
	}

	@Test
	public void unknownRdServiceIsNotAvailableAndNothingStarts() throws Exception {
		PluginBridge b = new PluginBridge();
		// The package is installed and handles CAPTURE, yet capture still refuses it, unlike the
		// three packages used in the other tests.
		b.install("com.other.rdservice", CAPTURE, Intent.CATEGORY_DEFAULT);
		List<Result> r = b.call("MorphoPlugin", "capture", "[\"com.other.rdservice\", \"<PidOptions/>\"]");
		assertEquals("RDService Not Available", r.get(0).json().getString("value"));
		assertNull(b.started());
	}
}
