/*
 * Sends one refresh mode as a single byte, using the nested FlushTypeMapping to turn the FlushType
 * into that byte. The reply is empty.
 */
package com.newland.mpos.payswiff.me.display;

import com.newland.mtype.module.common.lcd.FlushType;
import com.newland.mtypex.command.BaseCommand;
import com.newland.mtypex.mapping.EnumMapping;
import com.newland.mtypex.packet.BaseResult;
import com.newland.mtypex.packet.CommandCode;
import com.newland.mtypex.packet.FieldDef;
import com.newland.mtypex.packet.ResultDef;

@CommandCode(code={-95,3},response= FlushCommand.FlushResult.class)
public class FlushCommand extends BaseCommand {

    @FieldDef(name="刷新模式", index=0, maxLength=1, minLength=1, codec= FlushTypeMapping.class)
    public FlushType flushType;

    public FlushCommand(FlushType flushType) {
        this.flushType = flushType;
    }

    @ResultDef
    public static class FlushResult extends BaseResult{}

    // Pairs FlushType with the one-byte codes 0x00 and 0x01 by their position in the table.
    // Reordering the rows swaps the byte sent for each constant.
    public static class FlushTypeMapping extends EnumMapping {
        public FlushTypeMapping() {

            super(FlushType.class,new byte[][]
                    { { 0x00 }, { 0x01 } });
        }
    }
}
