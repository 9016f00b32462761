package unnamed;

import android.bluetooth.BluetoothSocket;
import android.os.Message;

import com.dspread.xnpos.bt2mode.dbridge.c;

import java.util.ArrayList;
import java.util.List;

public final class BridgeConnectionManager {

    public ConnectionRegistry      connections;
    public BridgeHandler           handler;
    /**
     * Created with the manager. Each connection thread receives this same list
     * and makes a copy before dispatching to it.
     */
    public ArrayList<BridgeDataListener> listeners = new ArrayList<BridgeDataListener>();

    public BridgeConnectionManager(BridgeHandler handler) {
        this.handler = handler;
        this.connections = new ConnectionRegistry();
        // The registry starts empty.
        this.connections.clear();
    }

    /**
     * Add a data listener
     */
    public void addListener(BridgeDataListener l) {
        if(null == listeners){
            listeners = new ArrayList<BridgeDataListener>();
        }
        // A listener is added only once.
        if(!listeners.contains(l)){
            listeners.add(l);
        }
    }

    public void removeListener(BridgeDataListener l) {
        if(null == listeners) {
            return;
        }
        listeners.remove(l);
    }

    /**
     * Cancels the device's thread but leaves it in the registry. An unknown device is only logged.
     */
    public void disconnect(c device){
        BridgeConnectedThread thread = connections.findThread(device);
        BluetoothChannel.log("try to release connection:" + thread);
        if (null == thread) {
            BluetoothChannel.log("The device[" + device + "] may has been closed.");
            return;
        }
        thread.cancel();
    }

    public void write(c device, byte[] buffer, int size){
        connections.write(device, buffer, size);
    }

    /**
     * Start the ConnectedThread to begin managing a Bluetooth connection
     *
     * @param socket The BluetoothSocket on which the connection was made
     * @param device The device that has been connected
     */
    public void startConnection(BluetoothSocket socket, c device) {

        // A null device is allowed here, but findThread in addThread then throws.
        if(null != device){
            device.a(true);
        }
        BluetoothChannel.log("connected:" + device + "socket:" + socket);

        BridgeConnectedThread thread = new BridgeConnectedThread(
                socket, device, handler, listeners);
        // The thread starts reading before it is registered, and before the handler gets message
        // 1.
        thread.start();
        connections.addThread(thread);

        // Notify the handler of the connected device
        Message msg = handler.obtainMessage(1);
        msg.obj = device;
        handler.sendMessage(msg);
        BluetoothChannel.log("connected, after send message.");
    }

    public void close(){
        connections.cancelAll();
    }

    /**
     * All access to the thread list happens under lock, except the clear at the end of cancelAll.
     */
    private class ConnectionRegistry {

        public List<BridgeConnectedThread> threads;
        /**
         * An empty array used only as the monitor.
         */
        public byte[] lock = new byte[0];

        public ConnectionRegistry() {
            super();
            this.threads = new ArrayList<BridgeConnectedThread>();
        }

        /**
         * Write to the ConnectedThread in an unsynchronized manner
         *
         * @param out
         *            The bytes to write
         * @see BridgeConnectedThread#write(byte[], int)
         */
        public void write(c device, byte[] out, int size) {
            BluetoothChannel.log("write data in Connections:" + size);

            // Null device, null data or a non-positive size is dropped without any report.
            if (null == device || null == out || size <= 0) {
                return;
            }

            // Create temporary object
            BridgeConnectedThread thread = findThread(device);
            if (null != thread) {
                thread.write(out, size);
            }
        }

        /**
         * Stop all threads
         */
        public void cancelAll() {
            synchronized (lock) {
                for (BridgeConnectedThread thread : threads) {
                    if (null != thread) {
                        thread.cancel();
                    }
                }
            }
            threads.clear();
        }

        /**
         * Add one thread to registry
         *
         * @param thread
         */
        public void addThread(BridgeConnectedThread thread) {
            // remove the existing thread for the same device
            BridgeConnectedThread existedThread = findThread(thread.getDevice());
            if (null != existedThread) {
                synchronized (lock) {
                    threads.remove(existedThread);
                }
            }

            synchronized (lock) {
                threads.add(thread);
            }
        }

        /**
         * Throws if device is null.
         */
        private BridgeConnectedThread findThread(c device) {
            synchronized (lock) {
                for (BridgeConnectedThread thread : threads) {
                    if (device.equals(thread.getDevice())) {
                        return thread;
                    }
                }
            }

            return null;
        }

        public void clear() {
            synchronized (lock) {
                threads.clear();
            }
        }
    }
}
