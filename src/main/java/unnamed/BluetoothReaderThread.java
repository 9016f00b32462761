/*
 * Wraps a connected Bluetooth socket in a reader thread. The constructor obtains both streams;
 * run() blocks reading chunks of up to 1024 bytes and hands each to the listener; send() writes
 * hex-encoded commands through the same socket. Setting running to false stops the loop after the
 * current read returns, and the thread then closes the streams and the socket. A read error
 * instead reports CONNECTED_FAIL to both d.a and the listener, then exits without closing
 * anything.
 */
package unnamed;

import android.bluetooth.BluetoothSocket;

import com.dspread.xnpos.bluetoothUtil.d;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BluetoothReaderThread extends Thread {
    public BluetoothSocket bs;
    /**
     * Volatile so a false written by another thread is seen at the next loop check.
     */
    public volatile boolean running = true;
    public ReaderListener l = null;
    public OutputStream os;
    public InputStream is;


    public interface ReaderListener {
        void onData(byte[] data, int len);

        void onStatus(d.a status);
    }

    public BluetoothReaderThread(BluetoothSocket bs, ReaderListener l) {
        this.bs = bs;
        this.l = l;

        try {
            os = bs.getOutputStream();
            is = bs.getInputStream();
        } catch (Exception e) {
            try {
                bs.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            d.a(d.a.CONNECTED_FAIL);
            e.printStackTrace();
        }
    }

    public void send(String str) {
        // The string is decoded as hex, so "0A1B" becomes two bytes; an IOException from the write
        // is ignored.
        byte[] buffer = PosPacketUtil.hexToBytes(str.toString());
        try {
            os.write(buffer);
        } catch (IOException e) {
        }
    }

    @Override
    public void run() {
        while (true) {
            // A fresh buffer per read means the listener may keep the array it receives without it
            // being overwritten by the next read.
            byte[] data = new byte[1024];
            int len;
            if (!running) {
                break;
            } else {
                try {
                    len = is.read(data);
                    l.onData(data, len);
                } catch (Exception e) {
                    d.a(d.a.CONNECTED_FAIL);
                    l.onStatus(d.a.CONNECTED_FAIL);
                    return;
                }
            }
        }
        closeStreams();
    }

    public void closeStreams() {
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            is = null;
        }
        if (os != null) {
            try {
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            os = null;
        }
        if (bs != null) {
            try {
                bs.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            bs = null;
        }
    }
}
