/*
 * Defines a request with no payload, identified only by its command code. Its reply type,
 * EmptyLcdResult, carries no fields either.
 */
package com.newland.mpos.payswiff.me.display;

import com.newland.mtypex.command.BaseCommand;
import com.newland.mtypex.packet.BaseResult;
import com.newland.mtypex.packet.CommandCode;
import com.newland.mtypex.packet.ResultDef;

@CommandCode(code={-95,10},response= EmptyLcdCommand.EmptyLcdResult.class)
public class EmptyLcdCommand extends BaseCommand {

    @ResultDef
    public static class EmptyLcdResult extends BaseResult{}
}
