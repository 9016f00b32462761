package garteto;

import android.bluetooth.BluetoothAdapter;

/**
 * The manager's connector: opens the link (giving up after the connect timeout) and holds it.
 */
public final class CancelState {
    public final BlueManager blueManager;
    public DeviceConnection connection;
    public boolean connected = false;
    public boolean canSend = false;

    CancelState(BlueManager blueManager) {
        this.blueManager = blueManager;
    }

    public final void connect(String address, long timeoutMs) {
        if (this.connection != null) {
            this.connection.close();
        }
        final DeviceConnection link = new DeviceConnection(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address));
        this.connection = link;
        Thread watchdog = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(timeoutMs);
                } catch (InterruptedException e) {
                    return;
                }
                if (!link.connected && link.socket != null) {
                    link.close();
                }
            }
        });
        watchdog.setDaemon(true);
        if (timeoutMs > 0) {
            watchdog.start();
        }
        try {
            link.open(this.blueManager);
        } catch (Exception e) {
            BlueUtil.logError("BlueManager", "connect: " + e.getMessage());
        }
        watchdog.interrupt();
        this.blueManager.ready = link.connected;
        BlueManager.getConnectFlag().set(false);
    }
}
