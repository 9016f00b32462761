/*
 * Routes both audio directions through Robolectric's static audio hooks. Every buffer an
 * AudioTrack plays is written into a pipe that CardReaderStandIn reads. Each answer it writes is
 * queued with a due time and handed to AudioRecord reads no earlier than that time. QPOSService
 * then asks for the ID over VposAudioModem while the test pumps the main looper for up to 10 s.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dspread.xnpos.QPOSService;

import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import standin.CardReaderStandIn;

/**
 * The reader's ID read through QPOSService over the audio-jack transport: what the phone plays
 * reaches the reader stand-in, whose answer comes back through the microphone a second later.
 */
@RunWith(RobolectricTestRunner.class)
public class VposAudioModemTest {
    private final List<Object[]> calls = new ArrayList<>();
    private ShadowAudioTrack.OnAudioDataWrittenListener speaker;
    private VposAudioModem transport;

    @After
    public void unplug() {
        // The track listener and the record source are static, so they are removed here; otherwise
        // the next test would still feed them.
        transport.close();
        ShadowAudioTrack.removeAudioDataListener(speaker);
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void readsTheReadersIdOverTheAudioJack() throws Exception {
        PipedOutputStream played = new PipedOutputStream();
        // A 4096-byte pipe: once it is full, writes from the playing thread block until the reader
        // has read.
        PipedInputStream fromPhone = new PipedInputStream(played, 4096);
        speaker = (track, audio, format) -> {
            try {
                played.write(audio);
                played.flush();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        };
        ShadowAudioTrack.addAudioDataListener(speaker);
        ConcurrentLinkedQueue<Object[]> answers = new ConcurrentLinkedQueue<>();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                // peek leaves an answer that is not yet due at the head, so answers come out in
                // the order they were written. When none is due the read sleeps 20 ms and reports
                // 0 bytes rather than blocking.
                Object[] due = answers.peek();
                if (due == null || (Long) due[0] > System.currentTimeMillis()) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        return 0;
                    }
                    return 0;
                }
                answers.poll();
                byte[] audio = (byte[]) due[1];
                System.arraycopy(audio, 0, buffer, offset, audio.length);
                return audio.length;
            }
        });
        Properties reader = new Properties();
        reader.setProperty("posId", "5566AABB");
        new CardReaderStandIn(reader).serve(fromPhone, new OutputStream() {
            @Override
            public void write(int b) {
                // Single bytes go through the array write so they get the same delay.
                write(new byte[] {(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                // Each answer is due 1000 ms after it is written, so one written at time t is read
                // from the microphone at t+1000 or later. The bytes are copied so that a writer
                // reusing b cannot change an answer already queued.
                answers.add(new Object[] {System.currentTimeMillis() + 1000, java.util.Arrays.copyOfRange(b, off, off + len)});
            }
        });

        transport = new VposAudioModem();
        QPOSService pos = new QPOSService(transport);
        pos.setListener((QPOSService.QPOSServiceListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {QPOSService.QPOSServiceListener.class}, (proxy, method, args) -> {
                    calls.add(new Object[] {method.getName(), args == null ? null : args[0]});
                    return null;
                }));
        pos.getQposId();

        // 10 s leaves room for the 1 s delay on each answer.
        long end = System.currentTimeMillis() + 10000;
        while (calls.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no callback", !calls.isEmpty());
        assertEquals("onQposIdResult", calls.get(0)[0]);
        assertEquals("5566AABB", ((Hashtable<?, ?>) calls.get(0)[1]).get("posId"));
    }
}
