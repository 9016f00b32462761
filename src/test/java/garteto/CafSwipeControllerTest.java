package garteto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.MicroAtmStandIns;

@RunWith(RobolectricTestRunner.class)
public class CafSwipeControllerTest {
    /**
     * Tests set keys such as card.type after bonding and expect the next controller request to see
     * them.
     */
    private final Properties swiper = new Properties();
    /**
     * Copy-on-write lets await remove the entry it is iterating over without a
     * ConcurrentModificationException.
     */
    private final List<Object[]> calls = new CopyOnWriteArrayList<>();
    private CafSwipeController controller;

    @Before
    public void connect() throws Exception {
        swiper.setProperty("serial", "SN0042");
        swiper.setProperty("ksn", "FFFF9876543210E00001");
        swiper.setProperty("card.pan", "4761739001010119");
        swiper.setProperty("card.expiry", "2512");
        swiper.setProperty("pin", "1234");
        SwiperListener listener = (SwiperListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {SwiperListener.class}, (proxy, method, args) -> {
                    // Only the first argument is kept; a call without arguments is recorded with
                    // null.
                    calls.add(new Object[] {method.getName(), args == null ? null : args[0]});
                    return null;
                });
        Context context = RuntimeEnvironment.getApplication();
        controller = new CafSwipeController(context, listener);
        MicroAtmStandIns.bondSwiper(swiper);
        controller.bluetoothManager.connect(MicroAtmStandIns.SWIPER_ADDRESS, 5000);
        await("onResult"); // on connect the controller asks for the device info
    }

    /** Runs the main looper until the listener got this call; returns its argument. */
    private Object await(String name) throws InterruptedException {
        // Up to 1000 rounds of looper idling and a 10 ms sleep, about ten seconds, before the test
        // fails.
        for (int i = 0; i < 1000; i++) {
            // Callbacks posted to the main thread run only when the looper is idled here.
            shadowOf(Looper.getMainLooper()).idle();
            for (Object[] call : calls) {
                if (call[0].equals(name)) {
                    // Removing the match means a later await for the same name needs a fresh call;
                    // the connect's onResult is consumed in setup, so deviceInfoReachesListener
                    // waits for the one getDeviceInfo produces.
                    calls.remove(call);
                    return call[1];
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + name + " in " + calls.size() + " calls");
    }

    @Test
    public void deviceInfoReachesListener() throws Exception {
        controller.getDeviceInfo();
        Map<?, ?> info = (Map<?, ?>) await("onResult");
        assertEquals("SN0042", info.get("TERMINALSN"));
        assertEquals("FFFF9876543210E00001", info.get("KSN"));
    }

    @Test
    public void onlyTheSwipersOwnDisconnectEndsItsSession() throws Exception {
        Intent gone = new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        // A device at an address other than the swiper's, so its disconnect must not reach the
        // listener.
        gone.putExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
        RuntimeEnvironment.getApplication().sendBroadcast(gone);
        // Idle once so the broadcast receiver has run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(calls.stream().noneMatch(call -> call[0].equals("onDisconnected")));

        // The same intent is reused with the extra replaced by the swiper's own address.
        gone.putExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MicroAtmStandIns.SWIPER_ADDRESS));
        RuntimeEnvironment.getApplication().sendBroadcast(gone);
        await("onDisconnected");
    }

    @Test
    public void magneticCardIsRead() throws Exception {
        swiper.setProperty("card.type", "magnetic");
        controller.startPosition("12.34", 20);
        // The card type is reported before the card data.
        assertEquals(CardType.MAGNETIC_CARD, await("onCardTypeDetected"));
        Map<?, ?> card = (Map<?, ?>) await("onReadCardInfo");
        assertEquals("4761739001010119", card.get("CARDNUMBER"));
        assertEquals("2512", card.get("EXPIRED"));
        // Track 2 is built from the PAN, a D separator, the expiry 2512 and then 201.
        assertEquals("4761739001010119D2512201", card.get("TRACK2"));
    }

    @Test
    public void icCardTakesPbocPath() throws Exception {
        swiper.setProperty("card.type", "ic");
        controller.startPosition("12.34", 20);
        assertEquals(CardType.IC_CARD, await("onCardTypeDetected"));
        Map<?, ?> card = (Map<?, ?>) await("onReadCardInfo");
        assertEquals("01", card.get("ICCARDFLAG"));
        assertEquals("4761739001010119", card.get("CARDNUMBER"));
        assertEquals("2512", card.get("EXPIRED"));
        // EMV tag 9F02 with length 06 carries the amount 12.34 as BCD minor units, 000000001234.
        assertTrue((String) card.get("ICDATA"), ((String) card.get("ICDATA")).contains("9F0206000000001234"));
    }

    @Test
    public void rfCardFieldCarriesIssuerIdFromPan() throws Exception {
        swiper.setProperty("card.type", "rf");
        controller.startPosition("12.34", 20);
        Map<?, ?> card = (Map<?, ?>) await("onReadCardInfo");
        // the card sends no tag 42: field 55 carries the first six digits of the PAN
        assertTrue((String) card.get("ICDATA"), ((String) card.get("ICDATA")).contains("4203476173"));
    }

    @Test
    public void pinBlockForStandInPin() throws Exception {
        swiper.setProperty("card.type", "magnetic");
        controller.startPosition("12.34", 20);
        // Wait for the card read so the PAN used by the PIN block is known.
        await("onReadCardInfo");
        controller.getPinBlock();
        // ISO-0: 041234FFFFFFFFFF xor 0000173900101011
        assertEquals("041223C6FFEFEFEE", ((Map<?, ?>) await("onPinBlock")).get("PINBLOCK"));
    }

    @Test
    public void refusedPinAndTimeoutReachErrorCallback() throws Exception {
        swiper.setProperty("card.type", "magnetic");
        controller.startPosition("12.34", 20);
        await("onReadCardInfo");
        // A two-digit PIN makes the PIN request fail with code 1001.
        swiper.setProperty("pin", "12");
        controller.getPinBlock();
        assertEquals(1001, await("onError"));
        swiper.remove("pin");
        BlueManager.replyTimeout = 1;
        try {
            controller.getPinBlock();
            assertEquals(1001, await("onError"));
        } finally {
            // The timeout is a static field, so it is restored even when the assertion fails.
            BlueManager.replyTimeout = 60;
        }
    }
}
