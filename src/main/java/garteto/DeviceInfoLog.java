/*
 * Formats a multi-line text block showing the controller's device address and name, the firmware
 * version and a fixed SDK version string.
 */
package garteto;

import java.io.Serializable;

public final class DeviceInfoLog implements Serializable {
    public DeviceInfo2 deviceInfo;
    public String firmwareVersion;
    public final CafSwipeController controller;

    public DeviceInfoLog(CafSwipeController controller) {
        this.controller = controller;
    }

    @Override
    public final String toString() {
        // An empty or null firmwareVersion is filled from the controller and kept, so toString
        // also writes this field. A null controller.device makes it throw.
        if ("".equals(this.firmwareVersion) || this.firmwareVersion == null) {
            this.firmwareVersion = this.controller.firmwareVersion;
        }
        return DebugUtil.builder("\n\t\t\n -----------------------------------------------------\n \t\t\t\tDeviceInformationLog\t\t\t\t\n DeviceAddress:\t")
                .append(this.controller.device.address).append("\n DeviceName:\t").append(this.controller.device.name)
                .append("\n FirmwareVersion:\t").append(this.firmwareVersion)
                .append("\n SDKVersion:\t202102191358\n -----------------------------------------------------")
                .toString();
    }
}
