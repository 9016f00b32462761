/*
 * Sends a string followed by a one-byte display time, under the same command code as TextElement.
 * The response declares no fields.
 */
package com.newland.lcd.element;

import com.newland.device.codec.IntegerSerializer;
import com.newland.me.codec.StringCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

@CommandEntity(code = {-95, 14}, responseClass = TimedTextElement.TimedTextInfo.class)
public class TimedTextElement extends AbstractCommand {

    @ResponseEntity
    public static class TimedTextInfo extends CommandResponse {
    }

    //构造函数
    public TimedTextElement(String words, int showtime) {
        // Both values are stored as given. showtime is autoboxed to Integer and sent after words
        // as the one-byte field at index 1.
        this.words = words;
        this.showtime = showtime;
    }

    @InstructionField(description = "", index = 0, maxLen = 2048, serializer = StringCodec.class)
    public String words;

    @InstructionField(description = "显示字符串时间", index = 1, maxLen = 1, minLen = 1, serializer = IntegerSerializer.class)
    public Integer showtime;

}
