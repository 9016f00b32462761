/*
 * Sends one display-mode setting as a single byte produced by DispTypeCodec; the reply has no
 * fields.
 */
package com.newland.mpos.payswiff.me.display;

import com.newland.me.codec.DispTypeCodec;
import com.newland.mtype.module.common.lcd.DispType;
import com.newland.mtypex.command.BaseCommand;
import com.newland.mtypex.packet.BaseResult;
import com.newland.mtypex.packet.CommandCode;
import com.newland.mtypex.packet.FieldDef;
import com.newland.mtypex.packet.ResultDef;

@CommandCode(code={-95,2},response= DisplayModeCommand.DisplayModeResult.class)
public class DisplayModeCommand extends BaseCommand{

    @FieldDef(name="显示模式", index=0, maxLength=1, minLength=1, codec= DispTypeCodec.class)
    public DispType dispType;

    // The value is stored without any check and is only encoded when the command is sent, so a bad
    // argument surfaces at send time, not here.
    public DisplayModeCommand(DispType dispType){

        this.dispType=dispType;
    }
    @ResultDef
    public static class DisplayModeResult extends BaseResult{

    }

}
