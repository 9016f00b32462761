/*
 * Defines command 1D 04, which sends a Date as one fixed 14-byte field encoded by DateSerializer
 * and expects a response with no fields. It is the write side of the 1D 05 clock read.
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
 * 功能：设置终端时间<br/>
 */
@CommandEntity(code = {0x1D, 0x04}, responseClass = SetDeviceDate.SetDeviceDateResponse.class)
public class SetDeviceDate extends AbstractCommand {
    /**
     * echo:14字节<br>
     * 取值：时间<br>
     */
    @FieldEntity(name = "时间", index = 0, maxLen = 14, fixedLen = 14, serializer = DateSerializer.class)
    public Date deviceDate;

    public SetDeviceDate(Date deviceDate) {
        // Keeps the caller's Date object itself rather than a copy.
        this.deviceDate = deviceDate;
    }

    @ResponseEntity
    public static class SetDeviceDateResponse extends CommandResponse {

    }
}
