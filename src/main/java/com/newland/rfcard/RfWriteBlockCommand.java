/*
 * Writes one card block with code 0xE2 12: a one-byte block number at index 0, then exactly 4 data
 * bytes at index 1. The reply is empty.
 */
package com.newland.rfcard;

import com.newland.device.codec.ByteArraySerializer;
import com.newland.device.codec.IntegerSerializer;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

@CommandEntity(commandCode = { (byte) 0xe2, (byte)12 }, responseClass = RfWriteBlockCommand.RfWriteBlockResponse.class)
public class RfWriteBlockCommand extends AbstractCommand {
    @InstructionField(description = "", index = 0, maxLen = 1, minLen = 1, serializer = IntegerSerializer.class)
    public int blockNo;
    // Declared as exactly 4 bytes (minLen and maxLen 4).
    @InstructionField(description = "Data", index = 1, maxLen = 4, minLen = 4, serializer = ByteArraySerializer.class)
    public byte[] data;
    

 
    @ResponseEntity
    public static class RfWriteBlockResponse extends CommandResponse {
    }

    // Stores both arguments unchecked and keeps the caller's array reference; a data array of any
    // length other than 4 does not match the field declaration.
    public RfWriteBlockCommand(int blockNo, byte[] data) {
        this.blockNo = blockNo;
        this.data = data;
    }
    
   
}
