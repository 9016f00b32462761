/*
 * Keeps one serial link per process. getInstance creates and opens it on the first call, under the
 * class lock, so concurrent first calls open it only once. open keeps the port's output stream in
 * connection for writers and starts a daemon thread that hands each chunk read, with a running
 * count, to every listener. If opening fails, serialPort and connection stay null and later
 * getInstance calls don't open again.
 */
package unnamed;

import android_serialport_newapi.SerialPort;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The serial link to the card-server MCU: frames are written to connection, and a reading thread
 * hands every chunk that arrives to the registered listeners. The link opens on first use, on the
 * UART named by devicePath.
 */
public class DataChannel {
    public interface DataListener {
        void onDataReceived(byte[] data, int len, int num);
    }

    /**
     * Read only when the link opens, so it must be set before the first getInstance call.
     */
    public static String devicePath = "/dev/ttyS3";
    private static DataChannel instance;

    public SerialPort serialPort;
    public OutputStream connection;
    /**
     * A copy-on-write list lets registerListener add listeners while the reading thread iterates
     * without a ConcurrentModificationException.
     */
    private final List<DataListener> listeners = new CopyOnWriteArrayList<DataListener>();

    public static synchronized DataChannel getInstance() {
        if (instance == null) {
            instance = new DataChannel();
            instance.open();
        }
        return instance;
    }

    private void open() {
        try {
            serialPort = new SerialPort(true, "/system/bin/su", new File(devicePath), 115200, 0);
        } catch (IOException e) {
            CardServerLog.logErrorTagged("cardserver", "open " + devicePath + " failed: " + e);
            return;
        }
        connection = serialPort.b();
        final InputStream input = serialPort.a();
        Thread reader = new Thread(new Runnable() {
            public void run() {
                // Every read reuses this buffer, so a listener that keeps data must copy the first
                // len bytes before returning.
                byte[] buffer = new byte[1024];
                int num = 0;
                try {
                    int len;
                    // The loop ends when read returns -1 or 0, and the thread exits without
                    // closing the port.
                    while ((len = input.read(buffer)) > 0) {
                        num++;
                        for (DataListener listener : listeners) {
                            listener.onDataReceived(buffer, len, num);
                        }
                    }
                } catch (IOException e) {
                    CardServerLog.logErrorTagged("cardserver", "link closed: " + e);
                }
            }
        }, "card-server-link");
        reader.setDaemon(true);
        reader.start();
    }

    public void registerListener(DataListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
}
