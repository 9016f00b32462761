/*
 * Builds the command that switches a light on or off, sending one boolean as a single byte through
 * BooleanCodec; the response adds no fields.
 */
package com.newland.me.lcd;

import com.newland.me.codec.BooleanCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * The second code byte is written in decimal: 11 is 0x0B.
 */
@CommandEntity(code = { (byte) 0xA1,
        11 }, responseClass = LightSwitch.LightSwitchResponse.class)
public class LightSwitch extends AbstractCommand {

    @InstructionField(description = "灯开关状态", index = 0, maxLen = 1, minLen = 1, serializer = BooleanCodec.class)
    public boolean isEnable;

    public LightSwitch(boolean isEnable) {
        this.isEnable = isEnable;
    }

    @ResponseEntity
    public static class LightSwitchResponse extends AbstractResponse {

    }
}
