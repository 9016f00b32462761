/*
 * Sets the binarisation threshold with code 0x1B 'U'. The threshold is sent as one byte, and the
 * reply is empty.
 */
package com.newland.printer;

import com.newland.device.codec.IntegerSerializer;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

@CommandEntity(commandCode = {0x1B, 'U'}, responseClass = ThresholdCommand.ThresholdResponse.class)
public class ThresholdCommand extends AbstractCommand {
    @InstructionField(description = "二值化的阀值", index = 0, maxLen = 1, minLen = 1, serializer = IntegerSerializer.class)
    public int threshold;
    public ThresholdCommand(int threshold){
    	// Values above 255, which would not fit the one-byte field, throw IllegalArgumentException
    	// before the field is set.
    	if (threshold > 255) {
            throw new IllegalArgumentException("density should below to 0x0F!");
        }
    	this.threshold = threshold;
    }
    
    @ResponseEntity
    public static class ThresholdResponse extends CommandResponse {
    }
}
