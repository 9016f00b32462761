package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.dspread.xnpos.bt2mode.dbridge.c;

import java.io.IOException;

/**
 * The bridge over Bluetooth classic: it connects a device's serial (SPP) socket on a thread of its
 * own and hands the socket to BtConnectionService, which reads and writes it; adapter and bond
 * broadcasts come in through BluetoothEventReceiver. Sockets a device opens towards this side are
 * taken by the connection listener the same way; scan findings go to the handler.
 */
public class BluetoothChannel {
    public interface StateListener {
        void onEnabled();

        void onDisabled();
    }

    private final Context context;
    private final BridgeHandler handler = new BridgeHandler(Looper.getMainLooper());
    private final BtConnectionService service = new BtConnectionService(handler);
    private final BluetoothEventReceiver receiver = new BluetoothEventReceiver(this);
    private final BluetoothConnectionListener connectionListener = new BluetoothConnectionListener(
            new BluetoothConnectionListener.ConnectionCallback() {
                public void onSocketAccepted(BluetoothSocket socket) {
                    service.onConnected(socket, BluetoothDeviceCache.getInstance().findDevice(socket.getRemoteDevice()));
                }
            }, true);
    private StateListener stateListener;
    private boolean enabled;
    private boolean autoBond;
    private c bondingDevice;

    public BluetoothChannel(Context context) {
        this.context = context;
        enabled = BluetoothAdapter.getDefaultAdapter().isEnabled();
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        context.registerReceiver(receiver, filter);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setAutoBond(boolean autoBond) {
        this.autoBond = autoBond;
    }

    /** Starts connecting; the device's status tells how it ends. */
    public boolean connectDevice(c device, int timeout) {
        if (device == null || !enabled) {
            return false;
        }
        connect(device);
        return true;
    }

    public void connect(final c device) {
        device.a((c.b) null);
        new Thread(new Runnable() {
            public void run() {
                if (autoBond && device.device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    bondingDevice = device;
                    PairingHelper.createBond(device.device);
                }
                try {
                    BluetoothSocket socket = device.device.createRfcommSocketToServiceRecord(c.a_4);
                    BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
                    socket.connect();
                    service.onConnected(socket, device);
                } catch (IOException e) {
                    device.a(c.b.STATUS_CONNECTFAILED);
                    notifyEvent(BluetoothChannel.this, 4, device, e.getMessage());
                }
            }
        }, "bridge-connect").start();
    }

    public void cancelBond() {
        if (bondingDevice != null) {
            PairingHelper.removeBond(bondingDevice.device);
            bondingDevice = null;
        }
    }

    public void disconnectDevice(c device) {
        service.releaseConnection(device);
    }

    public void write(c device, byte[] data, int len) {
        service.write(device, data, len);
    }

    public void registerDataReceiver(BridgeDataListener listener) {
        service.addListener(listener);
    }

    public void unregisterDataReceiver(BridgeDataListener listener) {
        service.removeListener(listener);
    }

    public void destroy() {
        service.stop();
        context.unregisterReceiver(receiver);
    }

    public static void log(String message) {
        SdkLog.debug("BluetoothChannel: " + message);
    }

    public static void notifyEvent(BluetoothChannel channel, int event, c device, String exception) {
        Message msg = channel.handler.obtainMessage(event, device);
        Bundle bundle = new Bundle();
        bundle.putString("exception", exception);
        msg.setData(bundle);
        channel.handler.sendMessage(msg);
    }

    public static boolean isDiscovering(BluetoothChannel channel) {
        return BluetoothAdapter.getDefaultAdapter().isDiscovering();
    }

    public static BluetoothConnectionListener getConnectionListener(BluetoothChannel channel) {
        return channel.connectionListener;
    }

    public static BridgeHandler getHandler(BluetoothChannel channel) {
        return channel.handler;
    }

    public static StateListener getStateListener(BluetoothChannel channel) {
        return channel.stateListener;
    }

    public static void setBluetoothEnabled(BluetoothChannel channel, boolean enabled) {
        channel.enabled = enabled;
    }
}
