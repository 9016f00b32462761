/*
 * Builds an antenna-control command, code 0xE2 0x02. A two-byte timeout in milliseconds goes at
 * index 0 and a fixed close-antenna byte of 1 at index 1. The reply is empty.
 */
package com.newland.rfcard;

import com.newland.me.codec.ByteCodec;
import com.newland.device.codec.ShortField;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

/** 高频模块天线控制 */
@CommandEntity(commandCode = { (byte) 0xe2, 2 }, responseClass = RfAntennaCommand.RfAntennaResponse.class)
public class RfAntennaCommand extends AbstractCommand {
    // Declared first but numbered 1, so it comes after the timeout in the field order.
    @InstructionField(description = "关闭非接天线", index = 1, maxLen = 1, minLen = 1, serializer = ByteCodec.class)
    public byte closeAntenna = (byte) 0x1;
   
    @InstructionField(description = "超时时间(毫秒)", index = 0, maxLen = 2, minLen = 2, serializer = ShortField.class)
    public int timeOut;


    // Only the timeout varies between instances; it is stored unchecked in a two-byte field.
    public RfAntennaCommand(int timeOut) {
        this.timeOut = timeOut;
    }

    @ResponseEntity
    public static class RfAntennaResponse extends CommandResponse {
    }
}
