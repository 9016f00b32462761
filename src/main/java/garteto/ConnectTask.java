/*
 * Connects to one Bluetooth address, meant to run on a worker thread, through the manager's
 * connector and reports the outcome to the manager's state listener. On success the connection's
 * device name and address become the manager's connected device and connect state 1 is sent. On
 * failure, state 0 is sent with whatever device is already recorded.
 */
package garteto;

public final class ConnectTask implements Runnable {
    private BlueManager controller = null;
    private long timeout = 0;
    private String address = null;

    public ConnectTask(BlueManager ctrl, String deviceAddress, long timeoutMs) {
        this.controller = ctrl;
        this.address = deviceAddress;
        this.timeout = timeoutMs;
    }

    @Override
    public final void run() {
        try {
            BlueManager.prepareConnect();
            CancelState connecting = BlueManager.getConnector(this.controller);
            String deviceAddress = this.address;
            BlueManager.getConnectFlag().get();
            connecting.connect(deviceAddress, this.timeout);
            // connect returns no result; success is read afterwards from the connection's
            // connected flag and copied onto the connector.
            CancelState result = BlueManager.getConnector(this.controller);
            result.connected = result.connection.connected;
            if (result.connected) {
                BlueUtil.debug("BlueManager", "connect success:" + this.address);
                BlueManager manager = this.controller;
                CancelState cs = BlueManager.getConnector(this.controller);
                DeviceInfo2 deviceInfoBonded = null;
                if (cs.connection.connected) {
                    DeviceConnection dc = cs.connection;
                    String strName = dc.connected ? dc.device.getName() : null;
                    DeviceConnection dc2 = cs.connection;
                    String strAddress = dc2.connected ? dc2.device.getAddress() : null;
                    deviceInfoBonded = new DeviceInfo2(strName, strAddress, null);
                }
                BlueManager.setConnectedDevice(manager, deviceInfoBonded);
                BlueManager.getStateListener(this.controller).onConnectState(1, BlueManager.getConnectedDevice(this.controller));
                return;
            }
            BlueUtil.debug("BlueManager", "connect failed:" + this.address);
            BlueManager.getStateListener(this.controller).onConnectState(0, BlueManager.getConnectedDevice(this.controller));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
