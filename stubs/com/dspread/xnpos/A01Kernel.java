package com.dspread.xnpos;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the native audio-modem kernel (a JNI library) that VposAudioModem drives. It does no
 * modulation: the "audio" it hands out to play is the data itself, and the audio it is given to
 * decode is taken as received data. Status 4 follows a played configuration, status 3 a played
 * message, 0 otherwise.
 */
public class A01Kernel {
    private static A01Kernel instance;

    private byte[] pending = new byte[0];
    private byte[] lastSent = new byte[0];
    private int doneStatus = 0;
    private int status = 0;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    public static synchronized A01Kernel a() {
        if (instance == null) {
            instance = new A01Kernel();
        }
        return instance;
    }

    public static A01Kernel getInstance() {
        return a();
    }

    public int java_get_jni_version() {
        return 1;
    }

    public void java_set_jump_threshold_positive(int positive, int negative) {
    }

    public synchronized void java_mobile_init() {
        pending = new byte[0];
        status = 0;
    }

    public synchronized void java_mobile_para_cfg(byte[] paras) {
        queue(paras, 4);
    }

    public synchronized void java_mobile_send_data(byte[] data) {
        queue(data, 3);
    }

    public synchronized void java_mobile_continue_send_data() {
        queue(lastSent, doneStatus);
    }

    private void queue(byte[] data, int done) {
        lastSent = data == null ? new byte[0] : data;
        pending = lastSent;
        doneStatus = done;
        status = 0;
    }

    /** The audio to play; once it is taken, the pending configuration or message counts as sent. */
    public synchronized byte[] java_mobile_pull_audio_data() {
        byte[] audio = pending;
        if (audio.length > 0) {
            pending = new byte[0];
            status = doneStatus;
        }
        return audio;
    }

    public synchronized int java_mobile_pull_status() {
        return status;
    }

    public synchronized void java_mobile_init_receive() {
        received.reset();
    }

    public synchronized void java_mobile_conntinue_receive() {
    }

    public synchronized void java_mobile_decode_audio(byte[] audio) {
        received.write(audio, 0, audio.length);
    }

    /** The data decoded since the last call. */
    public synchronized byte[] java_mobile_get_string() {
        byte[] data = received.toByteArray();
        received.reset();
        return data;
    }
}
