/*
 * Turns frames into sound and plays it through one AudioTrack on a dedicated thread. Callers queue
 * ready PCM with send, sendFrame or sendPattern from any thread. The output thread drains the
 * queue every few milliseconds and fills each gap with 10 ms of tone, so the line is never silent
 * while running. start and stop bracket that thread, and a track that fails to open or write ends
 * it and reports the error to the session.
 */
package com.newland.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Plays frames to the reader through the headset output on its own thread, as 16-bit mono PCM at
 * 48000 Hz, so 96 bytes are one millisecond of sound. While running it keeps a steady square tone
 * on the line, which powers the reader; stop and start power it down and up again. A frame breaks
 * the tone with one long half-wave, then each byte goes out as 8 data bits, high bit first, and an
 * even parity bit, Manchester coded: a 1 falls and a 0 rises in the middle of its bit.
 */
public final class Transmitter {

    public final int sampleRate = 48000;

    /**
     * Samples in half a bit, which is also the half-wave of the tone.
     */
    public final int halfWidth = 10;

    /**
     * Peak sample magnitude; it lies within the 16-bit range, so both level and -level fit one
     * sample.
     */
    public final int level = 24000;

    public boolean running = false;

    public Thread thread;

    public AudioTrack track;

    public ReaderSession session;

    /**
     * Holds finished PCM rather than frames, so encoding happens on the caller's thread and the
     * output thread only writes.
     */
    public final LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<byte[]>();

    public Transmitter(ReaderSession session) {
        this.session = session;
    }

    /**
     * Thread entry point reached through ProcessingTask.
     */
    public static void runTransmission(Transmitter transmitter) {
        transmitter.transmission();
    }

    private void transmission() {
        try {
            int bufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
            // The buffer is at least sampleRate / 5 = 9600 bytes, which is 100 ms of sound at 96
            // bytes per millisecond, even where the device minimum is smaller.
            track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(bufferSize, sampleRate / 5), AudioTrack.MODE_STREAM);
            if (track.getState() != AudioTrack.STATE_INITIALIZED) {
                running = false;
                session.completeWithError(ErrorCode.AUDIO_TRACK_INIT_ERROR);
                return;
            }
            track.play();
            // 10 ms of tone between frames
            byte[] tone = toPcm(tone(sampleRate / 100 / halfWidth), halfWidth, level);
            while (running) {
                // Waiting half a tone block keeps the output fed and lets a frame go out promptly.
                byte[] pcm = queue.poll(5, TimeUnit.MILLISECONDS);
                if (pcm == null) {
                    pcm = tone;
                }
                // Negative returns are AudioTrack error codes.
                if (track.write(pcm, 0, pcm.length) < 0) {
                    running = false;
                    session.completeWithError(ErrorCode.AUDIO_TRACK_ERROR);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This block runs on every exit, including the failed-initialisation return, so a
            // track that was created is always released; stop is called only while it plays.
            if (track != null) {
                if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                    track.stop();
                }
                track.release();
            }
        }
    }

    /**
     * Alternating half-waves, high first.
     */
    private static boolean[] tone(int halves) {
        boolean[] high = new boolean[halves];
        for (int i = 0; i < halves; i++) {
            // Even indexes are high; for example, tone(4) gives high, low, high, low.
            high[i] = i % 2 == 0;
        }
        return high;
    }

    private static byte[] toPcm(boolean[] high, int width, int level) {
        // Two bytes per sample, low byte first, as 16-bit PCM expects. Example: 24000 is 0x5DC0,
        // which is stored as C0 5D.
        byte[] pcm = new byte[high.length * width * 2];
        for (int i = 0; i < high.length * width; i++) {
            int sample = high[i / width] ? level : -level;
            pcm[i << 1] = (byte) sample;
            pcm[(i << 1) + 1] = (byte) (sample >> 8);
        }
        return pcm;
    }

    /**
     * 40 half-waves of tone ending low, then a high half that joins the first half of the first
     * bit (frames start with A5, whose first bit is 1) into the long half-wave, then the bits and 8
     * zero bits.
     */
    private byte[] encode(byte[] frame) {
        // 40 tone halves, 1 joining half, 18 halves per byte (8 data bits plus parity, two halves
        // each) and 16 halves for the trailing zero bits. Example: a 3-byte frame needs 40 + 1 +
        // 54 + 16 = 111 halves, which is 1110 samples or 2220 bytes.
        boolean[] high = new boolean[40 + 1 + frame.length * 18 + 16];
        System.arraycopy(tone(40), 0, high, 0, 40);
        int n = 40;
        // tone(40) ends low, since index 39 is odd. This high half plus the high first half of a
        // leading 1 bit (a 1 goes high then low) make one high stretch two halves long.
        high[n++] = true;
        for (byte b : frame) {
            int ones = 0;
            for (int bit = 7; bit >= -1; bit--) {
                // Bit -1 is the parity slot. ones counts the 1s among the 8 data bits, so parity
                // is 1 only when that count is odd, which keeps the total even. Example: A5 =
                // 10100101 has four ones, so its parity bit is 0.
                boolean one = bit >= 0 ? ((b >> bit) & 1) == 1 : ones % 2 == 1;
                if (one) {
                    ones++;
                }
                high[n++] = one;
                high[n++] = !one;
            }
        }
        while (n < high.length) {
            // A 0 rises: low, then high.
            high[n++] = false;
            high[n++] = true;
        }
        return toPcm(high, halfWidth, level);
    }

    /**
     * Queues the frame and returns the bytes of sound it takes.
     */
    public int send(byte[] frame) {
        byte[] pcm = encode(frame);
        queue.offer(pcm);
        // The count is in bytes, not samples; divide by 96 for milliseconds, so 2220 bytes is
        // about 23 ms.
        return pcm.length;
    }

    /**
     * Frames the payload with command nibble 0x10 when the sequence bit is set, else 0x00.
     */
    public int sendFrame(byte[] payload, boolean sequenceBit) {
        return send(ReaderController.buildFrame(payload, (byte) (sequenceBit ? 16 : 0)));
    }

    /**
     * Plays 100 ms of test tone for the reader to measure: each width step doubles the
     * half-wave, each level step halves the level, and invert starts it low.
     */
    public void sendPattern(int widthStep, int levelStep, int invert) {
        // Example: widthStep 1 gives 20-sample halves, so 4800 / 20 = 240 halves fill the 100 ms;
        // levelStep 2 gives level 6000.
        int width = halfWidth << widthStep;
        boolean[] high = tone(sampleRate / 10 / width);
        for (int i = 0; invert != 0 && i < high.length; i++) {
            high[i] = !high[i];
        }
        queue.offer(toPcm(high, width, level >> levelStep));
    }

    /**
     * Starts the output thread unless it runs already; earlier queued sound is dropped.
     */
    public void start() {
        if (running) {
            return;
        }
        running = true;
        queue.clear();
        thread = new Thread(new ProcessingTask(this));
        thread.start();
    }

    /**
     * Clears the flag and waits at most one second for the output thread to finish.
     */
    public void stop() {
        running = false;
        try {
            if (thread != null && thread.isAlive()) {
                thread.join(1000);
            }
        } catch (Exception e) {
        }
    }

    public boolean isReady() {
        // True from start until stop or an output error clears it; the track itself may not be
        // playing yet.
        return running;
    }
}
