package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

/**
 * Class that accepts incoming socket connections.
 */
public final class BluetoothConnectionListener {
    /**
     * Not read anywhere in this class. The secure field decides which kind of socket is used.
     */
    public static final boolean USE_INSECURE = false;
    public static final String LOG_TAG = "ConnectionListener";

    public AcceptThread acceptThread;
    public boolean secure;
    public BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    public ConnectionCallback listener;

    public interface ConnectionCallback {
        void onSocketAccepted(BluetoothSocket socket);
    }

    public BluetoothConnectionListener(ConnectionCallback listener, boolean secure) {
        this.listener = listener;
        this.secure = secure;
    }

    /**
     * Restarting cancels the old thread first, so only one server socket is open on the service
     * name at a time.
     */
    public void startListening() {
        if (acceptThread != null) {
            acceptThread.cancel();
        }
        acceptThread = new AcceptThread();
        acceptThread.start();
    }

    public void stopListening() {
        if (acceptThread != null) {
            acceptThread.cancel();
        }
    }

    /**
     * Switching modes rebuilds the server socket, because the socket type is fixed when the thread
     * is constructed.
     */
    public void setSecure(boolean secure) {
        if (this.secure != secure) {
            this.secure = secure;
            stopListening();
            startListening();
        }
    }

    private class AcceptThread extends Thread {
        public static final String SERVICE_NAME = "IVT-IBridge";

        public final BluetoothServerSocket serverSocket;
        public volatile boolean running = true;

        public AcceptThread() {
            // Use a temporary object that is later assigned to serverSocket,
            // because serverSocket is final
            BluetoothServerSocket tmp = null;
            try {
                // The insecure listen call needs API 10 or later. Older devices always fall back
                // to a secure socket.
                if (!isSecure() && Build.VERSION.SDK_INT >= 10) {
                    tmp = listenInsecure( SERVICE_NAME, com.dspread.xnpos.bt2mode.dbridge.c.a_4);
                    BluetoothChannel.log("InsecureRfcomm" + "+++++++" + tmp);
                } else {
                    tmp = getAdapter().listenUsingRfcommWithServiceRecord(SERVICE_NAME, com.dspread.xnpos.bt2mode.dbridge.c.a_4);
                    BluetoothChannel.log("SecureRfcomm" + "+++++++" + tmp);
                }
            } catch (IOException e) {
                Log.e(LOG_TAG, "Connection listen() failed", e);
            }
            // Stays null if listening failed. run() then exits at once without accepting anything.
            serverSocket = tmp;

        }

        /**
         * Closing the socket makes a blocked accept() throw, which ends run(). The running flag is
         * never cleared.
         */
        public void cancel() {
            try {
                if (serverSocket != null) {
                    serverSocket.close();
                }
            } catch (IOException e) {
                Log.e(LOG_TAG, "close() of server failed", e);
            }
        }

        @Override
        public void run() {
            setName("AcceptThread");
            BluetoothSocket socket;

            // Listen to the server socket while running
            while (running) {
                try {
                    if (serverSocket == null) break;

                    // This is a blocking call and will only return on a
                    // successful connection or an exception
                    socket = serverSocket.accept();
                } catch (IOException e) {
                    Log.e(LOG_TAG, "accept() failed", e);
                    break;
                }

                // The loop goes on after a connection is handed off, so several sockets can be
                // accepted in turn.
                if (socket != null && getListener() != null) {
                    getListener().onSocketAccepted(socket);
                }
            }
        }
        /**
         * Listen using an insecure method which is not using PIN code feature.
         * Looks up the method by reflection.
         *
         * @param serviceName
         *          is the name to be used for SDP records when creating
         *          a server socket
         * @param uuid
         *          is the uuid to be used for SDP records when creating
         *          a server socket
         * @return One of the following:
         *          (1) {@link android.bluetooth.BluetoothServerSocket}
         *          (2) null if an error occurs
         */
        private BluetoothServerSocket listenInsecure(String serviceName, UUID uuid) {
            try {
                Class<?>[] argTypes = new Class[] { String.class, UUID.class };

                // Looked up by reflection, so any failure returns null instead of raising an
                // exception.
                Method method = BluetoothAdapter.class.getMethod("listenUsingInsecureRfcommWithServiceRecord", argTypes);
                return (BluetoothServerSocket) method.invoke(getAdapter(), serviceName, uuid);

            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    private BluetoothAdapter getAdapter() {
        return bluetoothAdapter;
    }

    private ConnectionCallback getListener() {
        return listener;
    }

    private boolean isSecure() {
        return secure;
    }
}
