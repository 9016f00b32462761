package com.newland.me.codec;

/**
 * The same codes as {@link com.newland.device.codec.BatteryChargeStatusSerializer}, under this dialect's name.
 */
public class BatteryChargeStatusType extends com.newland.device.codec.BatteryChargeStatusSerializer {
}
