package com.newland.mpos.payswiff.me;

import android.os.Handler;

import com.newland.device.DefaultTransport;
import com.newland.device.standin.SecureProcessorStandIn;
import com.newland.device.standin.StandInDevice;
import com.newland.me.DeviceManager;
import com.newland.me.driver.K21Device;
import com.newland.me.driver.K21DeviceDriver;
import com.newland.me.driver.Listener;
import com.newland.me.driver.StandInRule;
import com.newland.mpos.payswiff.me.buzzer.BuzzerModule;
import com.newland.mpos.payswiff.me.cardreader.CardReaderModule;
import com.newland.mpos.payswiff.me.manager.ConnectionManager;
import com.newland.mpos.payswiff.message.swipe.SwipeSettings;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.cardreader.OpenCardReaderEvent;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.common.swiper.SwipResultType;
import com.newland.mtypex.DeviceContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The payswiff jobs from ConnectionManager.init/connect with the K21 driver through the payswiff
 * modules to the secure-processor stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PayswiffModulesTest {

    private StandInDevice device;
    private SecureProcessorStandIn standIn;
    private DeviceManager manager;
    /**
     * Filled from the driver's thread and read by the test thread, so every access locks the list
     * itself.
     */
    private final List<ConnectionCloseEvent> closeEvents = new ArrayList<ConnectionCloseEvent>();

    @Before
    public void connect() throws Exception {
        device = new StandInDevice();
        standIn = new SecureProcessorStandIn(device);
        System.setProperty(DefaultTransport.LINK_PROPERTY, standIn.start());
        // A process-wide singleton; destroy in teardown resets it for the next test.
        manager = ConnectionManager.getInstance();
        manager.init(RuntimeEnvironment.getApplication(), K21DeviceDriver.class.getName(), null,
                new DeviceEventListener<ConnectionCloseEvent>() {
                    @Override
                    public void onEvent(ConnectionCloseEvent event, Handler handler) {
                        synchronized (closeEvents) {
                            closeEvents.add(event);
                            // Wakes a test thread waiting on this list for an event to arrive.
                            closeEvents.notifyAll();
                        }
                    }

                    @Override
                    public Handler getUIHandler() {
                        // A null UI handler; the listener does nothing that needs one.
                        return null;
                    }
                });
        manager.connect();
    }

    @After
    public void destroy() {
        manager.destroy();
        StandInRule.awaitLinkReadersEnded();
        standIn.stop();
    }

    @Test
    public void connectsAndDisconnectsWithCloseListener() throws Exception {
        assertEquals(DeviceManager.DeviceConnState.CONNECTED, manager.getDeviceConnState());
        assertNotNull(manager.getDevice());

        manager.disconnect();

        // Disconnect reports through the close listener from another thread, so the test waits for
        // exactly one event before reading it.
        Listener.await(closeEvents, 1);
        assertTrue(closeEvents.get(0).isSuccess());
        assertEquals(DeviceManager.DeviceConnState.DISCONNCECTED, manager.getDeviceConnState());
    }

    @Test
    public void buzzerSendsItsBeepScheduleToTheDevice() {
        BuzzerModule buzzer = manager.getDevice().getStandardModule(ModuleType.COMMON_BUZZER);

        // The four arguments arrive on the device as count, frequency, time and interval, in that
        // order.
        buzzer.call(2, 3, 1, 1);

        assertEquals(1, device.beeps.size());
        SwipeSettings beep = device.beeps.get(0);
        assertArrayEquals(new int[]{2, 3, 1, 1},
                new int[]{beep.swipeCount, beep.swipeFrequency, beep.swipeTime, beep.swipeInterval});
    }

    @Test
    public void beepScheduleTheLinkRefusesIsReportedAsRefusedNotAsTimeout() {
        BuzzerModule buzzer = manager.getDevice().getStandardModule(ModuleType.COMMON_BUZZER);
        try {
            // The refusal has to surface as CODE_REFUSED; a timeout code here would fail the test.
            buzzer.call(-2, 3, 1, 1); // a schedule that leaves no time to wait for the reply
            fail("no refusal");
        } catch (DeviceRTException e) {
            assertEquals(K21Device.CODE_REFUSED, e.getCode());
        }
    }

    @Test
    public void swipeWithAudioReadsTheSwipedCardAndTheReaderCloses() {
        CardReaderModule reader = new CardReaderModule((DeviceContext) manager.getDevice());
        Properties card = new Properties();
        card.setProperty("track2", "6225880000000001=2512201");
        device.card = card;

        // Blocks until the swipe result comes back, with the 5 passed as the timeout value.
        SwipResult swipe = reader.openCardReaderWithAudio(new ModuleType[]{ModuleType.COMMON_SWIPER}, 5, "",
                (byte) 0xFF, "BY_UNIONPAY_MODEL", new WorkingKey(1), null, null, null, null);

        assertEquals(SwipResultType.SUCCESS, swipe.getRsltType());
        assertEquals(ModuleType.COMMON_SWIPER, swipe.getReadModel());
        // The test expects the account to be the digits before the separator in track 2, the next
        // four digits to be read as the valid date and the three after them as the service code.
        assertEquals("6225880000000001", swipe.getAccount().getAcctNo());
        assertArrayEquals("6225880000000001=2512201".getBytes(), swipe.getSecondTrackData());
        assertEquals("2512", swipe.getValidDate());
        assertEquals("201", swipe.getServiceCode());
        reader.closeCardReader();
    }

    @Test
    public void cardReaderWaitsForThePresentedCard() throws Exception {
        CardReaderModule reader = new CardReaderModule((DeviceContext) manager.getDevice());
        List<OpenCardReaderEvent> events = new ArrayList<OpenCardReaderEvent>();

        // Returns at once; the result arrives later through the listener, which adds it to the
        // events list.
        reader.openCardReader(new ModuleType[]{ModuleType.COMMON_SWIPER, ModuleType.COMMON_ICCARDREADER}, 5,
                TimeUnit.SECONDS, new Listener<OpenCardReaderEvent>(events));
        // No card has been presented yet, so an event seen after this pause would mean the reader
        // answered without one.
        Thread.sleep(300);
        assertTrue(events.isEmpty());
        Properties card = new Properties();
        card.setProperty("ic", "true");
        // Presenting only an IC card, so the response should name the IC reader alone out of the
        // two that were opened.
        device.card = card;
        Listener.await(events, 1);

        assertTrue(events.get(0).isSuccess());
        assertArrayEquals(new ModuleType[]{ModuleType.COMMON_ICCARDREADER},
                events.get(0).getOpenCardReaderResult().getResponseCardTypes());
        // After opening, the reader reports as supported only the type that answered.
        assertArrayEquals(new ModuleType[]{ModuleType.COMMON_ICCARDREADER}, reader.getSupportedModules());
    }
}
