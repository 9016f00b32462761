/*
 * Defines command 1D 0C, which sends no fields and reads a fixed 4-byte reply. The reply holds 2
 * raw bytes of battery level, then 1 byte for charge state and 1 byte for USB state, and their own
 * serializers decode those two bytes into enums. The getters return the decoded values.
 */
package com.newland.mpos.payswiff.me.command;

import com.newland.device.codec.BatteryChargeStatusSerializer;
import com.newland.device.codec.ByteArraySerializer;
import com.newland.device.codec.DeviceUsbStatusSerializer;
import com.newland.mtype.BatteryChargeStatus;
import com.newland.mtype.DeviceUsbStatus;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.meta.FieldEntity;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * 功能：读取电量和充电状态<br/>
 */
@CommandEntity(code = {0x1D, 0x0C}, responseClass = BatteryStatus.BatteryStatusResponse.class)
public class BatteryStatus extends AbstractCommand {

    // The fixed lengths 2, 1 and 1 of indexes 0, 1 and 2 add up to the 4 bytes this response
    // holds.
    @ResponseEntity
    public static class BatteryStatusResponse extends CommandResponse {
        /**
         * echo:2字节<br>
         */
        @FieldEntity(name = "电池电量", index = 0, maxLen = 2, fixedLen = 2, serializer = ByteArraySerializer.class)
        public byte[] electricBattery;
        /**
         * echo:1字节<br>
         */
        @FieldEntity(name = "充电状态", index = 1, maxLen = 1, fixedLen = 1, serializer = BatteryChargeStatusSerializer.class)
        public BatteryChargeStatus chargeStatus;

        /**
         * echo:1字节<br>
         */
        @FieldEntity(name = "USB插入状态", index = 2, maxLen = 1, fixedLen = 1, serializer = DeviceUsbStatusSerializer.class)
        public DeviceUsbStatus usbStatus;

        /**
         * Returns the stored array itself, not a copy, and leaves the two level bytes undecoded.
         */
        public byte[] getElectricBattery() {
            return electricBattery;
        }

        public BatteryChargeStatus getChargeStatus() {
            return chargeStatus;
        }

        public DeviceUsbStatus getUsbStatus() {
            return usbStatus;
        }
    }
}
