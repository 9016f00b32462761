/*
 * Robolectric tests of BleTransport driven through QPOSService. Each test routes
 * QPOSServiceListener callbacks through a dynamic proxy that logs the method name and first
 * argument, then checks the order and content of those logged calls.
 */
package com.dspread.xnpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.ReaderLinks;

/** The BLE transport BleTransport: the reader's ID read over GATT joined to the reader stand-in, and the LE scan. */
@RunWith(RobolectricTestRunner.class)
public class BleReaderTest {
    private static final String ADDRESS = "00:11:22:33:44:66";

    /**
     * The connect permission is granted and the adapter enabled first; ReaderLinks.ble then links
     * ADDRESS to a reader whose posId is 0A0B0C0D, and getQposId must bring back that id in the
     * first callback.
     */
    @Test
    public void readsTheReadersIdOverGatt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        Properties reader = new Properties();
        reader.setProperty("posId", "0A0B0C0D");
        BleTransport transport = new BleTransport();
        transport.setAddress(ADDRESS);
        QPOSService pos = new QPOSService(transport);
        List<Object[]> calls = new ArrayList<>();
        pos.setListener((QPOSService.QPOSServiceListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {QPOSService.QPOSServiceListener.class}, (proxy, method, args) -> {
                    // Methods without parameters give a null args array, so null is logged as
                    // their argument.
                    calls.add(new Object[] {method.getName(), args == null ? null : args[0]});
                    return null;
                }));
        ReaderLinks.ble(ADDRESS, reader);
        pos.getQposId();

        // Idles the main looper every 10 ms so posted callbacks run, stopping at the first
        // callback or after 5 s.
        long end = System.currentTimeMillis() + 5000;
        while (calls.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Destroyed before the assertions, so the transport is released whether or not they pass.
        transport.destroy();
        assertTrue("no callback", !calls.isEmpty());
        assertEquals("onQposIdResult", calls.get(0)[0]);
        assertEquals("0A0B0C0D", ((Hashtable<?, ?>) calls.get(0)[1]).get("posId"));
    }

    /**
     * Two scan results for the same address must yield one onDeviceFound; advancing the main
     * looper by the 3000 ms scan time must then end the scan, report onRequestDeviceScanFinished
     * and leave no LE scan callback registered.
     */
    @Test
    public void aScanReportsEachReaderOnceThenItsEnd() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BleTransport transport = new BleTransport();
        QPOSService pos = new QPOSService(transport);
        List<Object[]> calls = new ArrayList<>();
        pos.setListener((QPOSService.QPOSServiceListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {QPOSService.QPOSServiceListener.class}, (proxy, method, args) -> {
                    calls.add(new Object[] {method.getName(), args == null ? null : args[0]});
                    return null;
                }));
        transport.startScan(3000);
        // The callback BleTransport registered with the adapter is fetched so scan results can be
        // fed straight into it.
        BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getSingleLeScanCallback();
        scan.onLeScan(adapter.getRemoteDevice(ADDRESS), -40, new byte[0]);
        scan.onLeScan(adapter.getRemoteDevice(ADDRESS), -42, new byte[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));

        assertEquals(2, calls.size());
        assertEquals("onDeviceFound", calls.get(0)[0]);
        assertEquals(ADDRESS, ((android.bluetooth.BluetoothDevice) calls.get(0)[1]).getAddress());
        assertEquals("onRequestDeviceScanFinished", calls.get(1)[0]);
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }
}
