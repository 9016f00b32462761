/*
 * Feeds a generated audio signal to SwipeDecoder through Robolectric's AudioRecord shadow and
 * checks that the card track reaches the listener. readerSignal turns a frame into samples, and
 * the audio source hands them out at live microphone pace.
 */
package com.elvodex.decoder;

import static org.junit.Assert.assertArrayEquals;

import android.content.Context;
import android.content.Intent;

import com.elvodex.decoder.SwipeDecoder.DecodeListener;
import com.newland.audio.ReaderController;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class SwipeDecoderTest {
    private SwipeDecoder decoder;

    /**
     * The reader's side of the line at 44100 Hz: 100 ms of silence, 300 half-waves of 18 samples
     * ending low, a high half that joins the first half of A5's first bit into the long half-wave
     * that starts the data, each byte as 8 bits (high first) and an even parity bit, Manchester
     * coded (a 1 falls mid-bit, a 0 rises), then 7 zero bits and silence.
     */
    private static short[] readerSignal(byte[] frame) {
        // half is the number of samples per half-bit; every bit takes two halves.
        int half = 18;
        int lead = 4410;
        // Halves: 300 of preamble, 1 joining high, 18 per byte (eight data bits and parity, two
        // halves each) and 14 for the seven trailing zeros; a 10-byte frame needs 495.
        boolean[] high = new boolean[300 + 1 + frame.length * 18 + 14];
        int n = 0;
        while (n < 300) {
            // Even indices are high, so the preamble starts high and its last half, index 299, is
            // low.
            high[n] = n++ % 2 == 0;
        }
        high[n++] = true;
        for (byte b : frame) {
            int ones = 0;
            for (int bit = 7; bit >= -1; bit--) {
                // At bit -1 the parity bit is a one only when the ones so far are odd, making the
                // total even: A5 has four ones, so its parity is 0.
                boolean one = bit >= 0 ? ((b >> bit) & 1) == 1 : ones % 2 == 1;
                ones += one ? 1 : 0;
                high[n++] = one;
                high[n++] = !one;
            }
        }
        // Low-high pairs fill the rest; the 14 remaining halves fit exactly, so n never overruns.
        while (n < high.length) {
            high[n++] = false;
            high[n++] = true;
        }
        // Samples before lead stay 0 and each half becomes 18 samples of +10000 or -10000, so a
        // 10-byte frame gives 4410 + 495 × 18 = 13320 samples.
        short[] signal = new short[lead + high.length * half];
        for (int i = 0; i < high.length * half; i++) {
            signal[lead + i] = (short) (high[i / half] ? 10000 : -10000);
        }
        return signal;
    }

    /**
     * Releases the decoder and clears the audio source so no later test reads this signal.
     */
    @After
    public void release() {
        if (decoder != null) {
            decoder.release();
        }
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void swipedFrameReachesListener() throws Exception {
        byte[] track = ";4761739001010119=2512?".getBytes(StandardCharsets.US_ASCII);
        // One leading byte goes before the track; only the track is expected back from the
        // listener.
        byte[] payload = new byte[track.length + 1];
        payload[0] = 0x11;
        System.arraycopy(track, 0, payload, 1, track.length);
        short[] signal = readerSignal(ReaderController.buildFrame(payload, (byte) 0x40));
        // the microphone hears the signal once, in real time, then silence
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Read position in signal, kept across calls so the signal plays once and then only
            // zeros follow.
            int at = 0;

            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                try {
                    // Sleeping size/44100 seconds keeps reads at real-time pace, 4410 samples
                    // taking 100 ms; an interrupt ends the read with 0 samples.
                    Thread.sleep(size * 1000L / 44100);
                } catch (InterruptedException e) {
                    return 0;
                }
                for (int i = 0; i < size; i++, at++) {
                    buffer[offset + i] = at < signal.length ? signal[at] : 0;
                }
                return size;
            }
        });
        Context context = RuntimeEnvironment.getApplication();
        // Sent sticky, with state and microphone set to 1, so a receiver registered later still
        // gets it.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
        BlockingQueue<byte[]> received = new LinkedBlockingQueue<>();
        DecodeListener listener = (DecodeListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {DecodeListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onDataReceived")) {
                        received.add((byte[]) args[0]);
                    }
                    return null;
                });
        decoder = new SwipeDecoder(context, listener);
        decoder.startSwipe();
        // poll gives null after 5 s without data, which fails the comparison.
        assertArrayEquals(track, received.poll(5, TimeUnit.SECONDS));
    }
}
