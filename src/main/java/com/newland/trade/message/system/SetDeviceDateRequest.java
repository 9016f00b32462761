/*
 * Packet for sub-command 0x1D 0x04 that sets the device date and time from a java.util.Date; the
 * response has no fields.
 */
package com.newland.trade.message.system;

import com.newland.mtypex.command.Field;
import com.newland.mtypex.command.ResponseDefinition;
import com.newland.mtypex.command.ResponsePacket;
import com.newland.mtypex.command.SubCommand;
import com.newland.mtypex.device.Packet;
import com.newland.trade.message.codec.DateSerializer;

import java.util.Date;

/**
 * 方法:设置外设日期和时间 指令: 29 子指令: 0x04
 */
@SubCommand(value = {0x1D,0x04},resp = SetDeviceDateRequest.SetDeviceDateResponse.class)
public class SetDeviceDateRequest extends Packet {

    // Written as 14 fixed bytes by DateSerializer, the same width that DeviceDateResponse reads.
    @Field(name="时间",index=0,maxLength=14,fixedLength=14,serializer=DateSerializer.class)
    public Date deviceDate;

    public SetDeviceDateRequest(Date date){
        this.deviceDate = date;
    }

    @ResponseDefinition
    public static class SetDeviceDateResponse extends ResponsePacket {
    }
}
