/*
 * Passes raw bytes to the card with code 0xE2 3. The request is up to 4000 bytes, and the reply
 * data, also up to 4000 bytes, is returned by getData.
 */
package com.newland.rfcard;

import com.newland.device.codec.ByteArraySerializer;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

/** 高频卡传输数据指令 */
@CommandEntity(commandCode = { (byte) 0xe2, 3 }, responseClass = RfTransmitCommand.RfTransmitResponse.class)
public class RfTransmitCommand extends AbstractCommand {
    @InstructionField(description = "", index = 0, maxLen = 4000, serializer = ByteArraySerializer.class)
    public byte[] req;

    @ResponseEntity
    public static class RfTransmitResponse extends CommandResponse {

        /**
         * Has no minLen, so the reply may carry anything from zero to 4000 bytes.
         */
        @InstructionField(description = "", index = 0, maxLen = 4000, serializer = ByteArraySerializer.class)
        public byte[] data;
        

        public byte[] getData() {
            return data;
        }
    }

    // Keeps the caller's array as given; its length is not checked here.
    public RfTransmitCommand(byte[] req) {
        this.req = req;
    }
}
