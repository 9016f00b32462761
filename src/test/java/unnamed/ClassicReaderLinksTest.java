package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.dspread.xnpos.QPOSService;
import com.dspread.xnpos.ReaderTransport;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.ReaderLinks;

/** The reader's ID read through QPOSService over the bridge and the two-mode Bluetooth transports. */
@RunWith(RobolectricTestRunner.class)
public class ClassicReaderLinksTest {

    @Test
    public void readsTheReadersIdOverTheBridge() throws Exception {
        assertEquals("11223344", readId(new BluetoothDevice2(), "00:11:22:33:44:77"));
    }

    @Test
    public void readsTheReadersIdOverTheTwoModeLink() throws Exception {
        assertEquals("11223344", readId(new BluetoothPosChannel(), "00:11:22:33:44:88"));
    }

    private String readId(ReaderTransport transport, String address) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        Properties reader = new Properties();
        reader.setProperty("posId", "11223344");
        ReaderLinks.classic(address, reader);

        transport.init(RuntimeEnvironment.getApplication());
        transport.setAddress(address);
        QPOSService pos = new QPOSService(transport);
        List<Object[]> calls = new ArrayList<>();
        // A dynamic proxy records every listener callback as its name and first argument, so the
        // test needs no full listener implementation.
        pos.setListener((QPOSService.QPOSServiceListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {QPOSService.QPOSServiceListener.class}, (proxy, method, args) -> {
                    calls.add(new Object[] {method.getName(), args == null ? null : args[0]});
                    return null;
                }));
        pos.getQposId();

        // Polls for up to 8 s, idling the main looper each round so that callbacks the service
        // posts there are delivered.
        long end = System.currentTimeMillis() + 8000;
        while (calls.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The transport is destroyed before the assertions, so it is released even when no
        // callback arrived.
        transport.destroy();
        assertTrue("no callback", !calls.isEmpty());
        assertEquals("onQposIdResult", calls.get(0)[0]);
        return (String) ((Hashtable<?, ?>) calls.get(0)[1]).get("posId");
    }
}
