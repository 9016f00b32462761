/*
 * Keeps one BridgeConnectedThread per connected device and sends work to it. onConnected starts a
 * thread for a new socket, registers it in the pool, marks the connection as connected and posts
 * message 1 to the handler. write and releaseConnection find the thread by its device, and stop
 * cancels every thread. The same listeners list object is passed to each new thread.
 */
package unnamed;

import android.bluetooth.BluetoothSocket;
import android.os.Message;

import com.dspread.xnpos.bt2mode.dbridge.c;

import java.util.ArrayList;
import java.util.List;

public final class BtConnectionService {

    public BridgeHandler handler;
    /**
     * addListener refuses duplicates by equals, so a listener is held at most once.
     */
    public ArrayList<BridgeDataListener> listeners = new ArrayList<BridgeDataListener>();
    public ConnectionPool connections;

    public BtConnectionService(BridgeHandler handler) {
        this.handler = handler;
        connections = new ConnectionPool();
        connections.clear();
    }

    public void addListener(BridgeDataListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }

        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(BridgeDataListener listener) {
        if (listeners != null)
            listeners.remove(listener);
    }

    /**
     * If no thread is registered for the connection, this only logs and returns. Otherwise it
     * marks the connection as disconnecting before cancelling the thread.
     */
    public void releaseConnection(c connection) {
        BridgeConnectedThread thread = null;
        thread = connections.findConnection(connection);
        BluetoothChannel.log("try to release connection:" + thread);
        if (thread == null) {
            BluetoothChannel.log("The device[" + connection + "] may has been closed.");
            return;
        }
        if (connection != null) {
            connection.a(c.b.STATUS_DISCONNECTTING);
        }
        thread.cancel(); // thread tear down.release resources.
    }

    public void write(c connection, byte[] data, int length) {
        connections.write(connection, data, length);
    }


    public void onConnected(BluetoothSocket bluetoothSocket, c connection) {
        BluetoothChannel.log("connected:" + connection + "socket:" + bluetoothSocket);

        BridgeConnectedThread thread = new BridgeConnectedThread(bluetoothSocket, connection, this.handler, this.listeners);

        thread.start();
        connections.add(thread);
        if (connection != null) {
            // Status is set before the handler message is sent, so whoever handles message 1 sees
            // the connection as connected.
            connection.a(true);
            connection.a(c.b.STATUS_CONNECTED);
        }

        // Message code 1 carries the connection in obj.
        Message msg = this.handler.obtainMessage(1);
        msg.obj = connection;
        this.handler.sendMessage(msg);
        BluetoothChannel.log("connected, after send message.");
    }

    public void stop() {
        connections.cancelAll();
    }

    private class ConnectionPool {
        public List<BridgeConnectedThread> connectedThreads;
        // guards connectedThreads
        public byte[] lock;

        public ConnectionPool() {
            this.connectedThreads = new ArrayList<>();
            // An empty array that serves only as the monitor object.
            this.lock = new byte[0];
        }

        public void write(c bluetoothDevice, byte[] bytes, int count) {
            BluetoothChannel.log("write data in Connections:" + count);
            // A null device, null data, a count of zero or less, or a device with no registered
            // thread all drop the write without an error.
            if (bluetoothDevice == null || bytes == null || count <= 0)
                return;
            BridgeConnectedThread connectedThread = findConnection(bluetoothDevice);
            if (connectedThread != null) {
                connectedThread.write(bytes, count);
            }
        }

        public void cancelAll() {
            synchronized (lock) {
                for (BridgeConnectedThread btConnectedThread : connectedThreads) {
                    if (btConnectedThread != null) {
                        btConnectedThread.cancel();
                    }
                }
            }
            connectedThreads.clear();

        }

        public void add(BridgeConnectedThread connectedThread) {
            c bluetoothDevice = connectedThread.getDevice();
            // Keeps at most one entry per device: an older thread for the same device is removed
            // from the list, not cancelled, before the new one is added.
            BridgeConnectedThread oldConnector = this.findConnection(bluetoothDevice);
            if (oldConnector != null) {
                synchronized (lock) {
                    if (connectedThreads.contains(oldConnector)) {
                        connectedThreads.remove(oldConnector);
                    }
                }
            }
            synchronized (lock) {
                connectedThreads.add(connectedThread);
            }
        }

        /**
         * Linear search that compares the given device by equals against each thread's device. The
         * first match wins, and null is returned when nothing matches; the argument must be
         * non-null.
         */
        private BridgeConnectedThread findConnection(c bluetoothDevice) {
            BridgeConnectedThread connectedThread = null;
            synchronized (lock) {
                for (BridgeConnectedThread thread : connectedThreads) {
                    if (bluetoothDevice.equals(thread.getDevice())) {
                        connectedThread = thread;
                        break;
                    }
                }
            }
            return connectedThread;
        }

        public void clear() {
            synchronized (lock) {
                this.connectedThreads.clear();
            }

        }
    }
}
