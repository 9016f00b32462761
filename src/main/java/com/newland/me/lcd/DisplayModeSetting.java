/*
 * Builds the command with code A1 02 that sets the display mode: its single DispType field is
 * turned into bytes by DispTypeCodec, and the matching response type adds no fields to
 * AbstractResponse.
 */
package com.newland.me.lcd;

import com.newland.me.codec.DispTypeCodec;
import com.newland.mtype.module.common.lcd.DispType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

@CommandEntity(code = { (byte) 0xA1,
        0x02 }, responseClass = DisplayModeSetting.DisplayModeSettingResponse.class)
public class DisplayModeSetting extends AbstractCommand {

    // Index 0 and minLen = maxLen = 1 make this the whole payload, exactly one encoded byte.
    @InstructionField(description = "显示模式", index = 0, maxLen = 1, minLen = 1, serializer = DispTypeCodec.class)
    public DispType dispType;

    public DisplayModeSetting(DispType dispType) {
        this.dispType = dispType;
    }

    @ResponseEntity
    public static class DisplayModeSettingResponse extends AbstractResponse {

    }
}
