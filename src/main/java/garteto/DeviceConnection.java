/*
 * Connects to the swiper over an RFCOMM socket found by the serial-port UUID, then marks the link
 * connected. It then starts a daemon reader thread that passes every chunk it reads, with its
 * length, to the BlueManager until the stream ends or fails, and then closes the link. Writes go
 * out one at a time and report failure as false instead of throwing.
 */
package garteto;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * One RFCOMM (serial port profile) link to the swiper; a reader thread hands every chunk it reads
 * to the manager.
 */
public final class DeviceConnection {
    static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public final BluetoothDevice device;
    public BluetoothSocket socket;
    public volatile boolean connected = false;
    private OutputStream out;

    DeviceConnection(BluetoothDevice device) {
        this.device = device;
    }

    final void open(final BlueManager manager) throws IOException {
        // If creating or connecting the socket throws, the IOException reaches the caller and
        // connected stays false.
        this.socket = this.device.createRfcommSocketToServiceRecord(SPP_UUID);
        this.socket.connect();
        final InputStream in = this.socket.getInputStream();
        this.out = this.socket.getOutputStream();
        this.connected = true;
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[1024];
                try {
                    int n;
                    // The loop ends when read returns 0 or -1. The same buffer is refilled on each
                    // pass, so a chunk's bytes stay valid only during the onReceived call.
                    while ((n = in.read(buf)) > 0) {
                        manager.onReceived(buf, n);
                    }
                } catch (IOException e) {
                    BlueUtil.logWarn("BlueManager", "read ended: " + e.getMessage());
                }
                // Runs after both a normal end and a read failure, so connected goes false
                // whenever reading stops.
                close();
            }
        }, "swiper-reader");
        reader.setDaemon(true);
        reader.start();
    }

    /**
     * Synchronized, so writes from several threads never interleave their bytes on the socket.
     */
    final synchronized boolean write(byte[] data) {
        try {
            this.out.write(data);
            this.out.flush();
            return true;
        } catch (IOException e) {
            BlueUtil.logError("BlueManager", "write failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * Called from the reader thread and from the screen's onDestroy, so it can run twice on the
     * same socket.
     */
    public final void close() {
        this.connected = false;
        try {
            this.socket.close();
        } catch (IOException e) {
            BlueUtil.logWarn("BlueManager", "close failed: " + e.getMessage());
        }
    }
}
