package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.dspread.xnpos.bluetoothUtil.d;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * The serial (SPP) link of the two-mode Bluetooth transport: connectDevice opens the socket on a
 * thread that then reads it and hands each chunk to the data callback; the link's state is shared
 * through getState/setState.
 */
public class BluetoothConnService {
    public interface DataCallback {
        void onDataReceived(byte[] data, int count);
    }

    private static volatile d.a state = d.a.NOCONNECT;

    private volatile DataCallback callback;
    private final Set<BluetoothSocket> sockets = new HashSet<BluetoothSocket>();
    private volatile boolean open = false;
    private boolean autoReconnect;
    private int timeout;

    public BluetoothConnService(Context context, DataCallback callback) {
        this.callback = callback;
    }

    public static d.a getState() {
        return state;
    }

    public static void setState(d.a newState) {
        state = newState;
    }

    public void setDataCallback(DataCallback callback) {
        this.callback = callback;
    }

    public void setAutoReconnect(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
    }

    /** The connect timeout in seconds the transport runs with. */
    public void setAddress(int timeout) {
        this.timeout = timeout;
    }

    /** The link can be used while the adapter is on. */
    public boolean prepare() {
        open = BluetoothAdapter.getDefaultAdapter().isEnabled();
        return open;
    }

    public boolean isOpen() {
        return open;
    }

    public Set<BluetoothSocket> getConnectedSockets() {
        return sockets;
    }

    public void connectDevice(final BluetoothDevice device) {
        setState(d.a.CONNECTING);
        new Thread(new Runnable() {
            public void run() {
                BluetoothSocket socket = null;
                try {
                    socket = device.createRfcommSocketToServiceRecord(ConnectThread.SPP_UUID);
                    socket.connect();
                    synchronized (sockets) {
                        sockets.add(socket);
                    }
                    setState(d.a.CONNECTED);
                } catch (IOException e) {
                    SdkLog.debug("BluetoothConnService: connect failed " + e.getMessage());
                    setState(d.a.CONNECTED_FAIL);
                    return;
                }
                try {
                    InputStream in = socket.getInputStream();
                    byte[] buffer = new byte[1024];
                    int count;
                    while ((count = in.read(buffer)) > 0) {
                        if (callback != null) {
                            callback.onDataReceived(buffer, count);
                        }
                    }
                } catch (IOException e) {
                    SdkLog.debug("BluetoothConnService: link lost " + e.getMessage());
                }
                removeDevice(device.getAddress());
            }
        }, "bt2mode-link").start();
    }

    /** Writes the hex text as bytes to every connected socket. */
    public boolean sendData(String hex) {
        try {
            synchronized (sockets) {
                for (BluetoothSocket socket : sockets) {
                    socket.getOutputStream().write(PosPacketUtil.hexToBytes(hex));
                }
                return !sockets.isEmpty();
            }
        } catch (IOException e) {
            return false;
        }
    }

    public void removeDevice(String address) {
        synchronized (sockets) {
            for (BluetoothSocket socket : new HashSet<BluetoothSocket>(sockets)) {
                if (socket.getRemoteDevice().getAddress().equals(address)) {
                    close(socket);
                    sockets.remove(socket);
                    setState(d.a.DISCONNECTED);
                }
            }
        }
    }

    public void releaseResources() {
        synchronized (sockets) {
            for (BluetoothSocket socket : sockets) {
                close(socket);
            }
            sockets.clear();
        }
        open = false;
        setState(d.a.NOCONNECT);
    }

    private static void close(BluetoothSocket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
