/*
 * Sends a serial byte array with code 0xE2 18 as the only field: up to 200 bytes, with no minimum
 * length. The reply is empty.
 */
package com.newland.rfcard;

import com.newland.device.codec.ByteArraySerializer;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

@CommandEntity(commandCode = { (byte) 0xe2, (byte)18 }, responseClass = RfSerialCommand.RfSerialResponse.class)
public class RfSerialCommand extends AbstractCommand {
    @InstructionField(description = "", index = 0, maxLen = 200, serializer = ByteArraySerializer.class)
    public byte[] serial;
    

 
    @ResponseEntity
    public static class RfSerialResponse extends CommandResponse {
    }
    
   
    // Keeps the caller's array reference as given; its length is not checked here.
    public RfSerialCommand(byte[] serial) {
        this.serial = serial;
    }
}
