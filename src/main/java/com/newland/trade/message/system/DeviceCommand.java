/*
 * Packet for sub-command 0x1D 0x0B that triggers a device behavior chosen by one byte; createFirst
 * and createSecond build it with 0x01 and 0x02.
 */
package com.newland.trade.message.system;

import com.newland.mtypex.command.Field;
import com.newland.mtypex.command.ResponsePacket;
import com.newland.mtypex.command.SubCommand;
import com.newland.mtypex.device.Packet;
import com.newland.device.codec.IntegerSerializer;

/**
 * 方法: 外设行为触发接口 指令: 29 子指令: 0x0B
 */
@SubCommand(value = { 0x1D, 0x0B }, resp = DeviceCommand.DeviceCommandResponse.class)
public class DeviceCommand extends Packet {

        // A single fixed byte; the int given to the constructor is written into that one byte by
        // IntegerSerializer.
        @Field(name = "行为指示", index = 0, maxLength = 1, fixedLength = 1, serializer = IntegerSerializer.class)
        public int cmd;

        public DeviceCommand(int cmd) {
                this.cmd = cmd;
        }
        public static DeviceCommand createFirst(){
            return new DeviceCommand(0x01);
        }
        public static DeviceCommand createSecond(){
            return new DeviceCommand(0x02);
        }
        // Has no fields and is the response type named in the SubCommand annotation.
        public static class DeviceCommandResponse extends ResponsePacket {

        }

}
