/*
 * Requests the card's ATS with code 0xE2 21. The request has no fields, and the reply carries up
 * to 32 bytes of ATS data, which getAts returns.
 */
package com.newland.rfcard;

import com.newland.device.codec.ByteArraySerializer;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

@CommandEntity(commandCode = { (byte) 0xe2, 21 }, responseClass = RfAtsCommand.RfAtsResponse.class)
public class RfAtsCommand extends AbstractCommand {


    @ResponseEntity
    public static class RfAtsResponse extends CommandResponse {
		public static final long serialVersionUID = 1L;

		/**
		 * Numbered 1 although the reply declares no field at index 0. It has no minLen, so its
		 * length can vary up to 32 bytes.
		 */
		@InstructionField(description = "", index = 1, maxLen = 32, serializer = ByteArraySerializer.class)
        public byte[] ats;

        /**
         * 卡片ATS数据
         */
        public byte[] getAts() {
            return ats;
        }
    }

    public RfAtsCommand() {
    }
}
