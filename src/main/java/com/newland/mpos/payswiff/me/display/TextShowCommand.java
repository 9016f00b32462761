/*
 * Sends a single string of up to 2048 bytes, encoded by StringFieldCodec, as its only field. The
 * reply is empty.
 */
package com.newland.mpos.payswiff.me.display;

import com.newland.mpos.payswiff.me.message.codec.StringFieldCodec;
import com.newland.mtypex.command.BaseCommand;
import com.newland.mtypex.packet.BaseResult;
import com.newland.mtypex.packet.CommandCode;
import com.newland.mtypex.packet.FieldDef;
import com.newland.mtypex.packet.ResultDef;

@CommandCode(code={-95,14},response= TextShowCommand.TextShowResult.class)
public class TextShowCommand extends BaseCommand{

    @FieldDef(name="字符内容", index=0, maxLength=2048, codec= StringFieldCodec.class)
    public String words;

    // Stores the text unchanged; nothing here checks its length, so the field's declared maxLength
    // is the only limit.
    public TextShowCommand(String text){

        this.words=text;
    }

    @ResultDef
    public static class TextShowResult extends BaseResult{

    }
}
