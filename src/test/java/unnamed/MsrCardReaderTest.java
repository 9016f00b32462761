package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dspread.xnpos.QPOSService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.function.BiConsumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CardReaderStandIn;
import standin.CardServerMcuStandIn;

/** MsrCardReader against the card-server MCU stand-in, with the reader stand-in on the facade's UART (FIFO pairs). */
@RunWith(RobolectricTestRunner.class)
public class MsrCardReaderTest {
    /** DataChannel and UartLink open their lines once per process, so the MCU and its settings are shared. */
    private static final Properties card = new Properties();
    /**
     * Set after the first setup so later tests reuse the open lines.
     */
    private static boolean linked;

    /**
     * Read only after trade has joined the trade thread and idled the main looper.
     */
    private final List<Object[]> calls = new ArrayList<>();

    @Before
    public void linkTheLines() throws Exception {
        // Cleared before the linked check so each test starts with no card settings even when the
        // lines already exist.
        card.clear();
        if (linked) {
            return;
        }
        DataChannel.devicePath = line((fromPhone, toPhone) -> new CardServerMcuStandIn(card).serve(fromPhone, toPhone));
        UartLink.getInstance().setAddress(line((fromPhone, toPhone) -> new CardReaderStandIn(new Properties()).serve(fromPhone, toPhone)));
        UartLink.getInstance().open();
        linked = true;
    }

    /** A serial line: two FIFOs (the device file and its ".tx"), whose far end standIn serves. */
    private static String line(BiConsumer<InputStream, OutputStream> standIn) throws Exception {
        File line = new File(Files.createTempDirectory("uart").toFile(), "tty");
        File tx = new File(line.getPath() + ".tx");
        // Needs the mkfifo tool on the host; a nonzero exit fails setup.
        assertEquals(0, new ProcessBuilder("mkfifo", line.getPath(), tx.getPath()).start().waitFor());
        new Thread(() -> {
            try {
                // Opening a FIFO blocks until its other end is opened, so this runs on its own
                // thread and the path can be returned for the facade to open.
                FileOutputStream toPhone = new FileOutputStream(line);
                standIn.accept(new FileInputStream(tx), toPhone);
            } catch (Exception e) {
                // An exception here ends only this thread, so the test sees missing callbacks, not
                // this error.
                throw new IllegalStateException(e);
            }
        }).start();
        return line.getPath();
    }

    private void trade() throws Exception {
        QPOSService pos = new QPOSService(UartLink.getInstance());
        pos.setListener((QPOSService.QPOSServiceListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {QPOSService.QPOSServiceListener.class}, (proxy, method, args) -> {
                    // The second argument is null when the callback has fewer than two.
                    calls.add(new Object[] {method.getName(), args == null ? null : args[0], args == null || args.length < 2 ? null : args[1]});
                    return null;
                }));
        pos.x(1);
        Thread trade = new Thread(() -> new MsrCardReader(pos).startTrade(pos.transport, "", 10, null, null, null, null, 0,
                QPOSService.CardTradeMode.ONLY_SWIPE_CARD, null, null, null));
        trade.start();
        // Wait up to 15 s, then idle so callbacks posted to the main looper are recorded before
        // the assertions.
        trade.join(15000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reportsTheSwipedTracks() throws Exception {
        card.setProperty("track1", "B4761739001010119^DOE/JOHN^2512201");
        card.setProperty("track2", "4761739001010119=25122011143804400000");
        trade();
        assertEquals(Arrays.asList("onRequestWaitingUser", "onDoTradeResult", QPOSService.DoTradeResult.MCR),
                Arrays.asList(calls.get(0)[0], calls.get(1)[0], calls.get(1)[1]));
        Hashtable<?, ?> tracks = (Hashtable<?, ?>) calls.get(1)[2];
        // From 4761739001010119 the mask keeps the first six and last four digits; 2512 and 201
        // follow the = in track 2, and DOE/JOHN sits between the carets in track 1.
        assertEquals(Arrays.asList("476173XXXXXX0119", "2512", "201", "DOE/JOHN"), Arrays.asList(
                tracks.get("maskedPAN"), tracks.get("expiryDate"), tracks.get("serviceCode"), tracks.get("cardholderName")));
    }

    @Test
    public void anInsertedCardIsAnIccTradeAtOnce() throws Exception {
        // With a card already inserted the first callback is the ICC result, with no wait-for-user
        // call.
        card.setProperty("cardInserted", "true");
        trade();
        assertEquals(Arrays.asList("onDoTradeResult", QPOSService.DoTradeResult.ICC),
                Arrays.asList(calls.get(0)[0], calls.get(0)[1]));
    }
}
