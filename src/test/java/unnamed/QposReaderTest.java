/*
 * Runs QPOSService jobs over BluetoothTransport against a reader that ReaderLinks.classic puts
 * behind a Robolectric Bluetooth socket and that answers from the reader Properties. Each test
 * starts a job, then pumps the main looper until the proxied listener has recorded a call, and
 * checks the call's name and first argument. Keys a test sets on reader after setUp, such as
 * silent or badChecksum, change how that job is answered. Teardown stops the transport and the
 * link, then waits for the transport's reader thread.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.dspread.xnpos.QPOSService;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;

import testsupport.ReaderLinks;

/** The reader jobs from QPOSService through BluetoothTransport to the reader stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QposReaderTest {
    private static final String ADDRESS = "00:11:22:33:44:55";

    private final Properties reader = new Properties();
    /**
     * One entry per listener callback: {method name, first argument or null}. Only the listener
     * adds to it, and the listener asserts that it runs on the main looper thread.
     */
    private final List<Object[]> calls = new ArrayList<>();
    private BluetoothTransport transport;
    private QPOSService pos;
    private ShadowBluetoothSocket link;

    @Before
    public void connectReader() throws Exception {
        reader.setProperty("posId", "1A2B3C4D");
        reader.setProperty("psamId", "0102030405060708");
        reader.setProperty("merchantId", "M-0042");
        reader.setProperty("vendorCode", "VND");
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        link = ReaderLinks.classic(ADDRESS, reader);

        transport = new BluetoothTransport();
        transport.setAddress(ADDRESS);
        pos = new QPOSService(transport);
        // A dynamic proxy sends every listener method to one handler, so any callback, expected or
        // not, is recorded by name. The handler returns null, which suits void methods; a method
        // with a primitive return type would throw NullPointerException on unboxing.
        pos.setListener((QPOSService.QPOSServiceListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {QPOSService.QPOSServiceListener.class}, (proxy, method, args) -> {
                    assertTrue(Looper.getMainLooper().isCurrentThread());
                    calls.add(new Object[] {method.getName(), args == null ? null : args[0]});
                    return null;
                }));
    }

    @After
    public void disconnect() throws Exception {
        // The thread is taken before destroy so it can still be joined afterwards. Closing the
        // feeder ends the input it reads from, which lets it finish within the 3 s join.
        BluetoothReaderThread reader = transport.channel;
        transport.destroy();
        link.getInputStreamFeeder().close();
        if (reader != null) {
            reader.join(3000); // its last word (CONNECTED_FAIL) must not reach the next test's link
        }
    }

    /** Runs the main looper until the listener has been called, for at most the given time. */
    private Object[] firstCall(long millis) throws InterruptedException {
        // Idle runs what was posted to the main looper, and the sleep gives the transport's thread
        // time to answer. With 5000 the loop gives up after about 5 s without a call, and the
        // assertion then fails.
        long end = System.currentTimeMillis() + millis;
        while (calls.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no callback", !calls.isEmpty());
        return calls.get(0);
    }

    @Test
    public void readsTheReadersId() throws Exception {
        pos.getQposId();
        Object[] call = firstCall(5000);
        assertEquals("onQposIdResult", call[0]);
        assertEquals("1A2B3C4D", ((Hashtable<?, ?>) call[1]).get("posId"));
    }

    @Test
    public void readsTheReadersInfo() throws Exception {
        pos.getQposInfo(5);
        Object[] call = firstCall(5000);
        assertEquals("onQposIdResult", call[0]);
        Hashtable<?, ?> info = (Hashtable<?, ?>) call[1];
        assertEquals(Arrays.asList("1A2B3C4D", "0102030405060708", "M-0042", "VND"),
                Arrays.asList(info.get("posId"), info.get("psamId"), info.get("merchantId"), info.get("vendorCode")));
    }

    @Test
    public void noAnswerInTimeIsATimeout() throws Exception {
        // With silent set the reader sends nothing, so the TIMEOUT error can only come from
        // QPOSService itself.
        reader.setProperty("silent", "true");
        pos.getQposInfo(1);
        Object[] call = firstCall(5000);
        assertEquals("onError", call[0]);
        assertEquals(QPOSService.Error.TIMEOUT, call[1]);
    }

    @Test
    public void aFrameWithABadChecksumIsRefused() throws Exception {
        reader.setProperty("badChecksum", "true");
        pos.getQposInfo(5);
        Object[] call = firstCall(3000);
        assertEquals("onError", call[0]);
        // The refused frame must give only the error and no result as well. Only calls delivered
        // by the time firstCall returned are counted.
        assertEquals(1, calls.size());
    }

    @Test
    public void aTradeAfterAStoppedJobStillReachesTheReader() throws Exception {
        reader.setProperty("swipe.maskedPAN", "476173XXXXXX0119");
        pos.getQposId();
        firstCall(5000);
        pos.cancel();
        pos.doTrade("REF-77", 5, "000000001000", "1A2B3C4D", "0356", QPOSService.CardTradeMode.SWIPE_TAP_INSERT_CARD);
        Object[] result = null;
        // Each pass scans the whole list. The first job's onQposIdResult is passed over, and a
        // later onDoTradeResult or onError replaces an earlier one. At most 500 passes with a 10
        // ms sleep each gives about 5 s.
        for (int i = 0; i < 500 && result == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            for (Object[] call : calls) {
                result = "onDoTradeResult".equals(call[0]) || "onError".equals(call[0]) ? call : result;
            }
        }
        assertEquals(Arrays.asList("onDoTradeResult", QPOSService.DoTradeResult.MCR), Arrays.asList(result));
    }
}
