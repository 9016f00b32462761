/*
 * Sends a byte array of up to 200 bytes with command {-30, 18}, which is byte 0xE2 followed by 18,
 * and expects a reply with no fields.
 */
package com.newland.me.rfcard;

import com.newland.me.codec.ByteArrayCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

@com.newland.mtypex.protocol.CommandEntity(command = {-30, 18}, response = com.newland.me.rfcard.RfCardSerial.RfCardSerialResponse.class)
public class RfCardSerial extends AbstractCommand {

    // No minLen is set, so the length follows the array passed to the constructor, up to 200
    // bytes.
    @InstructionField(description = "", index = 0, maxLen = 200, serializer = ByteArrayCodec.class)
    public byte[] serial;

    public RfCardSerial(byte[] serial) {
        this.serial = serial;
    }

    @ResponseEntity
    public static class RfCardSerialResponse extends AbstractResponse {

    }
}
