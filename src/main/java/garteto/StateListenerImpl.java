/*
 * Turns BlueManager scan and connect state codes into CafSwipeController state and handler
 * messages. Scan state 1 refreshes the controller's device list. Connect states set the
 * initialized flag that startPosition, getDeviceInfo and getPinBlock need before doing any work,
 * and record the device on a session created on first use.
 */
package garteto;

public final class StateListenerImpl implements SwiperStateListener {
    public final CafSwipeController controller;

    public StateListenerImpl(CafSwipeController caf) {
        this.controller = caf;
    }

    @Override
    public final void onScanState(int state) {
        BlueUtil.debug("CAFSwipeController", "state::".concat(String.valueOf(state)));
        if (state == 1) {
            // Cleared and refilled from the manager's found devices on each report, so the list
            // mirrors that collection and does not build up duplicates.
            this.controller.devices.clear();
            for (DeviceInfo2 deviceInfo : this.controller.bluetoothManager.foundDevices) {
                BlueUtil.logWarn("CAFSwipeController", DebugUtil.builder("address::").append(deviceInfo.address).toString());
                this.controller.devices.add(deviceInfo);
            }
            if (this.controller.handler != null) {
                this.controller.handler.sendEmptyMessage(1063);
            }
        } else if (state == 0 && this.controller.handler != null) {
            this.controller.handler.sendEmptyMessage(1064);
        }
    }

    @Override
    public final void onConnectState(int state, DeviceInfo2 device) {
        BlueUtil.debug("CAFSwipeController", "state::".concat(String.valueOf(state)));
        // The device is stored before the state is checked, so a failed connect also replaces it.
        this.controller.device = device;
        if (this.controller.session == null) {
            this.controller.session = new DeviceInfoLog(this.controller);
        }
        this.controller.session.deviceInfo = this.controller.device;
        if (state == 0) {
            this.controller.initialized = false;
            if (this.controller.handler != null) {
                this.controller.handler.sendEmptyMessage(1002);
            }
        } else if (state == 1) {
            this.controller.initialized = true;
            if (this.controller.handler != null) {
                this.controller.handler.sendEmptyMessage(1001);
            }
        } else {
            this.controller.initialized = false;
            if (this.controller.handler != null) {
                this.controller.handler.sendEmptyMessage(1004);
            }
        }
    }
}
