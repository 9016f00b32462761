/*
 * Sends a text string as the only request field, encoded by StringCodec with a 2048-byte limit.
 * The response declares no fields. TimedTextElement uses the same command code and adds a display
 * time after the text.
 */
package com.newland.lcd.element;

import com.newland.me.codec.StringCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

@CommandEntity(code = {-95, 14}, responseClass = TextElement.TextInfo.class)
public class TextElement extends AbstractCommand {

    @ResponseEntity
    public static class TextInfo extends CommandResponse {
    }

    public TextElement(String word) {
        words = word;
    }

    @InstructionField(description = "", index = 0, maxLen = 2048, serializer = StringCodec.class)
    public String words;

}
