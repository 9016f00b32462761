package com.dspread.xnpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Looper;

import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CardReaderStandIn;

/** The BLE transport bb: the reader's ID read over GATT joined to the reader stand-in, and the LE scan. */
@RunWith(RobolectricTestRunner.class)
public class BleReaderTest {
    private static final String ADDRESS = "00:11:22:33:44:66";

    @Test
    public void readsTheReadersIdOverGatt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(
                "6e400001-b5a3-f393-e0a9-e50e24dcca9e"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic toReader = new BluetoothGattCharacteristic(UUID.fromString(
                "6e400002-b5a3-f393-e0a9-e50e24dcca9e"), BluetoothGattCharacteristic.PROPERTY_WRITE, 0);
        BluetoothGattCharacteristic fromReader = new BluetoothGattCharacteristic(UUID.fromString(
                "6e400003-b5a3-f393-e0a9-e50e24dcca9e"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        service.addCharacteristic(toReader);
        service.addCharacteristic(fromReader);
        shadowOf(adapter.getRemoteDevice(ADDRESS)).setGattConnectionInterceptor(
                gatt -> shadowOf(gatt).addDiscoverableService(service));

        Properties reader = new Properties();
        reader.setProperty("posId", "0A0B0C0D");
        bb transport = new bb();
        transport.c(ADDRESS);
        QPOSService pos = new QPOSService(transport);
        List<Object[]> calls = new ArrayList<>();
        pos.setListener((QPOSService.c) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {QPOSService.c.class}, (proxy, method, args) -> {
                    calls.add(new Object[] {method.getName(), args == null ? null : args[0]});
                    return null;
                }));
        pos.getQposId();

        long end = System.currentTimeMillis() + 5000;
        while (bb.e(transport) == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        BluetoothGatt gatt = bb.e(transport);
        BluetoothGattCallback gattCallback = shadowOf(gatt).getGattCallback();
        PipedOutputStream written = new PipedOutputStream();
        PipedInputStream fromPhone = new PipedInputStream(written);
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                gattCallback.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                gattCallback.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                try {
                    written.write(c.getValue());
                    written.flush();
                } catch (java.io.IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        new CardReaderStandIn(reader).serve(fromPhone, new OutputStream() {
            @Override
            public void write(int b) {
                write(new byte[] {(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                fromReader.setValue(java.util.Arrays.copyOfRange(b, off, off + len));
                gattCallback.onCharacteristicChanged(gatt, fromReader);
            }
        });
        shadowOf(gatt).notifyConnection(ADDRESS);

        while (calls.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        transport.s();
        written.close();
        assertTrue("no callback", !calls.isEmpty());
        assertEquals("onQposIdResult", calls.get(0)[0]);
        assertEquals("0A0B0C0D", ((Hashtable<?, ?>) calls.get(0)[1]).get("posId"));
    }

    @Test
    public void aScanReportsEachReaderOnceThenItsEnd() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        bb transport = new bb();
        QPOSService pos = new QPOSService(transport);
        List<Object[]> calls = new ArrayList<>();
        pos.setListener((QPOSService.c) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {QPOSService.c.class}, (proxy, method, args) -> {
                    calls.add(new Object[] {method.getName(), args == null ? null : args[0]});
                    return null;
                }));
        transport.startScan(3000);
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
