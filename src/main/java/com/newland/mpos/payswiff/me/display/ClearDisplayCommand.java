/*
 * Defines a request with no fields, so only its command code is sent. The nested
 * ClearDisplayResult is the declared reply type and also has no fields.
 */
package com.newland.mpos.payswiff.me.display;

import com.newland.mtypex.command.BaseCommand;
import com.newland.mtypex.packet.BaseResult;
import com.newland.mtypex.packet.CommandCode;
import com.newland.mtypex.packet.ResultDef;

@CommandCode(code={-95,1},response=ClearDisplayCommand.ClearDisplayResult.class)
public class ClearDisplayCommand extends BaseCommand {

	@ResultDef
    public static class ClearDisplayResult extends BaseResult{}
}
