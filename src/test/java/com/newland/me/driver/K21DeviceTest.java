package com.newland.me.driver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.newland.device.Commands;
import com.newland.me.DeviceManager;
import com.newland.me.file.DeviceFile;
import com.newland.mtypex.core.DeviceTransport;
import com.newland.mtype.ConnectionCloseEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each job from DeviceManagerImpl.init/connect through the device's modules over the K21 link to
 * the secure-processor stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class K21DeviceTest {

    @Rule
    public StandInRule link = new StandInRule();

    @Test
    public void connectsAndDisconnectsWithCloseListener() throws Exception {
        assertEquals(DeviceManager.DeviceConnState.CONNECTED, link.manager.getDeviceConnState());
        assertNotNull(link.manager.getDevice());

        link.manager.disconnect();

        ConnectionCloseEvent event = link.awaitClose();
        assertNotNull(event);
        assertTrue(event.isSuccess());
        assertEquals(DeviceManager.DeviceConnState.DISCONNCECTED, link.manager.getDeviceConnState());
        assertTrue(link.standIn.received.contains(String.format("CTRL %02X", Commands.CLOSE[0])));
    }

    @Test
    public void deviceFileOpensSeeksAndReads() throws Exception {
        link.device.files.put("logo.dat", "0123456789".getBytes());
        DeviceFile file = new DeviceFile((DeviceTransport) link.manager.getDevice(), "logo.dat");

        assertEquals(10, file.length());
        file.setPos(4);
        byte[] buf = new byte[3];
        assertEquals(3, file.read(buf));
        assertArrayEquals("456".getBytes(), buf);
        assertEquals(7, file.getPos());
        file.close();
        assertTrue(link.device.handles.isEmpty());
    }

    @Test
    public void deviceRefusesToOpenAFileItDoesNotHave() {
        try {
            new DeviceFile((DeviceTransport) link.manager.getDevice(), "missing.dat");
            fail("opened a file the device does not have");
        } catch (RuntimeException e) {
            assertTrue(e.getCause().getMessage().contains("no such file missing.dat"));
        }
    }
}
