/*
 * Owns one Bluetooth socket for the device c. run() blocks reading up to 1024 bytes at a time,
 * stores each buffer and count on the device, and passes them to the listeners in a copy of the
 * shared list. write() sends caller data in 64 KB pieces through writeBuffer and reports a failure
 * to the handler with what 32. When a read fails, including after cancel() closes the socket, the
 * device gets a(false), the handler gets what 2 with the exception text, and the loop ends.
 * cancel() sets cancelled first so the socket is not closed a second time.
 */
package unnamed;

import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.dspread.xnpos.bt2mode.dbridge.c;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * This thread runs during a connection with a remote device.
 * It handles all incoming and outgoing transmissions.
 */
public class BridgeConnectedThread extends Thread {
    /**
     * Set by cancel() before it closes the socket, so that handleError() leaves the socket alone
     * afterwards.
     */
    public boolean cancelled;
    /**
     * Null if the socket's stream getters threw in the constructor.
     */
    public final InputStream inputStream;
    public final OutputStream outputStream;
    public final BluetoothSocket socket;
    public final BridgeHandler handler;
    public final c device;
    /**
     * Reused by every write() call; only the first copyLen bytes of each piece are sent.
     */
    public byte[] writeBuffer;
    public ArrayList<BridgeDataListener> listeners;
    public static final String TAG = "IBridgeConnectedThread";
    /**
     * Size of the pieces write() copies from the caller's array into writeBuffer.
     */
    public static final int BUFFER_SIZE = 64 * 1024;

    public BridgeConnectedThread(BluetoothSocket comSocket, c device, BridgeHandler handler, ArrayList<BridgeDataListener> listeners) {
        Log.d(TAG, "create ConnectedThread: " + device.h());
        this.socket = comSocket;
        this.device = device;
        this.handler = handler;
        this.listeners = listeners;

        writeBuffer = new byte[BUFFER_SIZE];

        InputStream tmpIn = null;
        OutputStream tmpOut = null;

        // Get the BluetoothSocket input and output streams
        try {
            tmpIn = comSocket.getInputStream();
            tmpOut = comSocket.getOutputStream();
        } catch (IOException e) {
            Log.e(TAG, "temp sockets not created", e);
        }

        inputStream = tmpIn;
        outputStream = tmpOut;

        cancelled = false;
    }

    /**
     * Marks the device with a(false) and sends what 2 with the device as obj and the message under
     * "exception". It closes the socket only if cancel() has not already done so.
     */
    private void handleError(String message) {
        if(null != device) {
            device.a(false);
        }
        // Notify the handler that the device was disconnected
        Message msg = handler.obtainMessage(2);
        msg.obj = device;

        Bundle bundle = new Bundle();
        bundle.putString("exception", message);
        msg.setData(bundle);
        handler.sendMessage(msg);
        if (!cancelled) {
            closeSocket(socket);
        }
    }

    public c getDevice() {
        return this.device;
    }

    /**
     * Two threads compare equal when their devices are equal, so a lookup or removal in a list
     * matches by device rather than by thread identity.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof BridgeConnectedThread)) {
            return false;
        }
        c oDevice = ((BridgeConnectedThread) o).getDevice();
        return oDevice.equals(device);
    }

    @Override
    public void run() {
        Log.i(TAG, "BEGIN mConnectedThread");
        int bytes;
        // Reused for every read, and the same array is stored in device.j, so its contents are
        // overwritten by the next read. A listener must finish with the bytes before returning.
        byte[] tmpBuf = new byte[1024];

        // Keep listening to the InputStream while connected
        while (true) {
            // read() blocks until data arrives or the stream fails. It throws once cancel() or
            // closeSocket() has closed the socket, which is how the loop ends.
            try {
                // Read from the InputStream
                bytes = inputStream.read(tmpBuf);

                // Publishes the latest buffer and byte count on the device, which listeners
                // receive as device.j and device.k.
                device.j = tmpBuf;
                device.k = bytes;

                // Send the obtained bytes to the listeners
                if (null != listeners) {
                    // Iterating over a clone means that listeners added to or removed from the
                    // shared list during dispatch cannot disturb this loop.
                    @SuppressWarnings("unchecked")
                    ArrayList<BridgeDataListener> copyList = (ArrayList<BridgeDataListener>) listeners.clone();
                    BridgeDataListener l;
                    for (int i = 0, n = copyList.size(); i < n; i++) {
                        l = copyList.get(i);
                        // Each listener is called only while device.k() returns true; this is
                        // checked again before every listener.
                        if (device.k()) {
                            l.onData(device, device.j, device.k);
                        }
                    }
                }
            } catch (IOException e) {
                Log.e(TAG, "disconnected", e);
                handleError(e.getMessage());
                break;
            }
        }
    }

    /**
     * Write to the connected OutStream.
     *
     * @param buffer The bytes to write
     */
    public void write(byte[] buffer, int size) {
        // Each piece is copied before sending. For size 150000 the pieces are 65536, 65536 and
        // 18928 bytes.
        try {
            BluetoothChannel.log("write data in Connections's ConnectionThread:" + size);
            for (int offset = 0; offset < size; offset += writeBuffer.length) {
                int copyLen = Math.min(size - offset, writeBuffer.length);

                // explicit copy to prevent multi-thread mismatch
                System.arraycopy(buffer, offset, writeBuffer, 0, copyLen);

                // Then send data
                outputStream.write(writeBuffer, 0, copyLen);
            }
            // Flushed once, after all the pieces are written.
            outputStream.flush();
        } catch (IOException e) {
            // A write failure is only reported as what 32 with the exception text. The socket
            // stays open and the read loop keeps running.
            Message msg = handler.obtainMessage(32);
            msg.obj = device;

            Bundle bundle = new Bundle();
            bundle.putString("exception", e.getMessage());
            msg.setData(bundle);
            handler.sendMessage(msg);

            BluetoothChannel.log("Exception during write");
            Log.e(TAG, "Exception during write", e);
        }
    }

    public void cancel() {
        cancelled = true;
        closeSocket(socket);
    }

    /**
     * Closes the input stream, then the output stream, then the socket, each in its own try, so
     * one failure does not skip the later closes. A null socket is ignored.
     */
    public static void closeSocket(BluetoothSocket socket) {
        if (null != socket) {
            try {
                InputStream inputStream = socket.getInputStream();
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                OutputStream outputStream = socket.getOutputStream();
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
