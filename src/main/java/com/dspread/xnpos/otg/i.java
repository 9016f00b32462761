/*
 * Pumps bytes from a USB serial port to a listener on whatever thread runs it. run reads into one
 * 4096-byte buffer with a wait argument of 200 and copies each non-empty chunk into its own array,
 * so the listener may keep it after the buffer is reused. The loop ends when b() clears the
 * volatile flag, or when a read throws; the exception then goes to the listener's error callback.
 */
package com.dspread.xnpos.otg;

import java.io.IOException;

import unnamed.UsbSerialPort;

/**
 * Reads a USB serial port on the thread that runs it and hands each chunk to its listener, until
 * b() stops it or the port fails.
 */
public class i implements Runnable {
    public interface a {
        void a(byte[] data);

        void a(Exception e);
    }

    private final UsbSerialPort port;
    private final a listener;
    private volatile boolean running = true;

    public i(UsbSerialPort port, a listener) {
        this.port = port;
        this.listener = listener;
    }

    public void b() {
        running = false;
    }

    @Override
    public void run() {
        byte[] buffer = new byte[4096];
        try {
            while (running) {
                // A count of zero means nothing arrived within the wait, so the loop rechecks
                // running; b() therefore takes effect after at most one more read.
                int count = port.a(buffer, 200);
                if (count > 0) {
                    byte[] data = new byte[count];
                    System.arraycopy(buffer, 0, data, 0, count);
                    listener.a(data);
                }
            }
        } catch (IOException e) {
            listener.a(e);
        }
    }
}
