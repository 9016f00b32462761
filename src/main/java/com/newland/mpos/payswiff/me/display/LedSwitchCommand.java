/*
 * Sends a single on/off flag as one byte through BooleanCodec. The flag is taken directly from the
 * constructor argument, and the reply has no fields.
 */
package com.newland.mpos.payswiff.me.display;

import com.newland.me.codec.BooleanCodec;
import com.newland.mtypex.command.BaseCommand;
import com.newland.mtypex.packet.BaseResult;
import com.newland.mtypex.packet.CommandCode;
import com.newland.mtypex.packet.FieldDef;
import com.newland.mtypex.packet.ResultDef;

@CommandCode(code={-95,11},response= LedSwitchCommand.LedSwitchResult.class)
public class LedSwitchCommand extends BaseCommand {

    @FieldDef(name="灯开关状态", index=0, maxLength=1, minLength=1, codec= BooleanCodec.class)
    public boolean isEnable;

    public LedSwitchCommand(boolean isEnable) {
        this.isEnable = isEnable;
    }

    @ResultDef
    public static class LedSwitchResult extends BaseResult{}
}
