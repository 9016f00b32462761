/*
 * Sends a string followed by a one-byte display time. It uses the same command code as
 * TextShowCommand, and the two requests differ only by this trailing field. The reply is empty.
 */
package com.newland.mpos.payswiff.me.display;

import com.newland.mpos.payswiff.me.message.codec.IntCodec;
import com.newland.mpos.payswiff.me.message.codec.StringFieldCodec;
import com.newland.mtypex.command.BaseCommand;
import com.newland.mtypex.packet.BaseResult;
import com.newland.mtypex.packet.CommandCode;
import com.newland.mtypex.packet.FieldDef;
import com.newland.mtypex.packet.ResultDef;

@CommandCode(code={-95,14},response= TimedTextShowCommand.TimedTextShowResult.class)
public class TimedTextShowCommand extends BaseCommand{

    @FieldDef(name="字符内容", index=0, maxLength=2048, codec= StringFieldCodec.class)
    public String words;
    // Declared as Integer, but the constructor always sets it from an int, so it is non-null after
    // construction.
    @FieldDef(name="显示字符串时间", index=1, maxLength=1, minLength=1, codec= IntCodec.class)
    public Integer showtime;

    public TimedTextShowCommand(String text,int showtime){

        this.words=text;
        this.showtime=showtime;
    }

    @ResultDef
    public static class TimedTextShowResult extends BaseResult{

    }
}
