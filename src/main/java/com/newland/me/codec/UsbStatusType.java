package com.newland.me.codec;

/**
 * The same codes as {@link com.newland.device.codec.DeviceUsbStatusSerializer}, under this dialect's name.
 */
public class UsbStatusType extends com.newland.device.codec.DeviceUsbStatusSerializer {
}
