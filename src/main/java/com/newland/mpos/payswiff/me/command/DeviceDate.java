/*
 * Defines command 1D 05, which asks the terminal for its clock. The request carries no fields, and
 * the response holds one fixed 14-byte field that DateSerializer turns into a Date.
 */
package com.newland.mpos.payswiff.me.command;

import com.newland.trade.message.codec.DateSerializer;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.meta.FieldEntity;
import com.newland.mtypex.protocol.ResponseEntity;

import java.util.Date;

/**
 * 功能：获取设备时间<br/>
 */
@CommandEntity(code = {0x1D, 0x05}, responseClass = DeviceDate.DeviceDateResponse.class)
public class DeviceDate extends AbstractCommand {
    /**
     * 读取终端时间
     */
    public DeviceDate() {
    }

    @ResponseEntity
    public static class DeviceDateResponse extends CommandResponse {
        /**
         * echo:14字节<br>
         * 取值：时间<br>
         */
        @FieldEntity(name = "时间", index = 0, maxLen = 14, fixedLen = 14, serializer = DateSerializer.class)
        public Date deviceDate;

        /**
         * Gives the Date as decoded by DateSerializer; it is null if the field was never filled.
         */
        public Date getDeviceDate() {
            return deviceDate;
        }
    }
}
