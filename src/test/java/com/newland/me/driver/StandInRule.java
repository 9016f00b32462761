/*
 * JUnit rule that gives each test a fresh device link. before creates a temporary folder, points
 * the printout and card-file properties into it, starts SecureProcessorStandIn and sets the link
 * property to the address start returns. It then initialises DeviceManagerImpl with
 * K21DeviceDriver and a close listener, and connects. Tests present cards with writeCard, read the
 * printout with printed, and wait with awaitClose and awaitReceived. after tears everything down
 * and clears every property it or a test set, so the next test starts from the same state.
 */
package com.newland.me.driver;

import com.newland.device.DefaultTransport;
import com.newland.device.DeviceConnection;
import com.newland.device.standin.SecureProcessorStandIn;
import com.newland.device.standin.StandInDevice;
import com.newland.me.manager.DeviceManagerImpl;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.event.DeviceEventListener;

import android.os.Handler;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the secure-processor stand-in on loopback, points the link setting at it and connects
 * through DeviceManagerImpl with the K21 driver; disconnects and stops it afterwards.
 */
public class StandInRule extends ExternalResource {
    public final TemporaryFolder folder = new TemporaryFolder();
    public StandInDevice device;
    public SecureProcessorStandIn standIn;
    public DeviceManagerImpl manager;
    public File printout;
    public File cardFile;
    /**
     * Filled by the close listener on the manager's thread; awaitClose reads it under the same
     * lock.
     */
    public final List<ConnectionCloseEvent> closeEvents = new ArrayList<ConnectionCloseEvent>();

    @Override
    protected void before() throws Throwable {
        folder.create();
        printout = new File(folder.getRoot(), "printout.txt");
        cardFile = new File(folder.getRoot(), "card.properties");
        // Each test gets its own printout and card file, so printed and writeCard never see
        // another test's data.
        System.setProperty(StandInDevice.PRINTOUT_PROPERTY, printout.getPath());
        System.setProperty(StandInDevice.CARD_PROPERTY, cardFile.getPath());
        device = new StandInDevice();
        standIn = new SecureProcessorStandIn(device);
        System.setProperty(DefaultTransport.LINK_PROPERTY, standIn.start());
        // DeviceManagerImpl is a shared instance, so init with this rule's driver and listener is
        // repeated for every test.
        manager = (DeviceManagerImpl) DeviceManagerImpl.getInstance();
        manager.init(RuntimeEnvironment.getApplication(), K21DeviceDriver.class.getName(), null,
                new DeviceEventListener<ConnectionCloseEvent>() {
                    @Override
                    public void onEvent(ConnectionCloseEvent event, Handler handler) {
                        synchronized (closeEvents) {
                            closeEvents.add(event);
                            closeEvents.notifyAll();
                        }
                    }

                    @Override
                    public Handler getUIHandler() {
                        return null;
                    }
                });
        manager.connect();
    }

    @Override
    protected void after() {
        manager.destroy();
        awaitLinkReadersEnded();
        standIn.stop();
        System.clearProperty(StandInDevice.PRINTOUT_PROPERTY);
        System.clearProperty(StandInDevice.CARD_PROPERTY);
        // Cleared every time, though only the slow-print test sets it.
        System.clearProperty(StandInDevice.PRINT_SPEED_PROPERTY);
        folder.delete();
    }

    /**
     * Waits for the device link's reader threads to end. Under Robolectric SystemClock.sleep does
     * not wait, so DeviceConnection.disconnect returns before the reader it stopped has left its
     * last read, and that read would take the first bytes of the next connection's link.
     */
    public static void awaitLinkReadersEnded() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Reader threads are recognised as instances of a class nested in DeviceConnection.
            // Each one gets at most 2 s to end.
            if (t.getClass().getEnclosingClass() == DeviceConnection.class) {
                try {
                    t.join(2000);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag rather than dropping it.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /** Waits up to 5 s for the close listener. */
    public ConnectionCloseEvent awaitClose() throws InterruptedException {
        synchronized (closeEvents) {
            long end = System.currentTimeMillis() + 5000;
            while (closeEvents.isEmpty() && System.currentTimeMillis() < end) {
                closeEvents.wait(100);
            }
            // Returns the first close event, or null when none came within 5 s.
            return closeEvents.isEmpty() ? null : closeEvents.get(0);
        }
    }

    /** Presents a card: writes the stand-in's card file, one "key=value" per line. */
    public void writeCard(String... lines) throws java.io.IOException {
        // The card is written to a temporary file and then renamed over the card file, so the card
        // file is replaced whole rather than seen half-written.
        java.io.File tmp = new java.io.File(folder.getRoot(), "card.tmp");
        java.io.Writer w = new java.io.FileWriter(tmp);
        for (String line : lines) {
            w.write(line + "\n");
        }
        w.close();
        tmp.renameTo(cardFile);
    }

    /** What the stand-in printed so far. */
    public String printed() throws java.io.IOException {
        // Returns an empty string while nothing has been printed and the file does not exist.
        return printout.exists() ? new String(java.nio.file.Files.readAllBytes(printout.toPath()), "UTF-8") : "";
    }

    /** Waits up to 2 s until the stand-in has received the given command or control code. */
    public boolean awaitReceived(String what) throws InterruptedException {
        long end = System.currentTimeMillis() + 2000;
        while (!standIn.received.contains(what) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return standIn.received.contains(what);
    }
}
