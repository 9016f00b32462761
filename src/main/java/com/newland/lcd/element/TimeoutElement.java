/*
 * Defines a command whose only request field is a one-byte timeout in seconds. The response
 * returns a one-byte key code and a five-character eCode. The constructor converts the caller's
 * time and unit to seconds. The response predicates compare keycode against four fixed status
 * values: cancel, no menu, MAC error and timeout.
 */
package com.newland.lcd.element;

import com.newland.device.codec.IntegerSerializer;
import com.newland.me.codec.StringCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

import java.util.concurrent.TimeUnit;

@CommandEntity(code = {-95, 17}, responseClass = TimeoutElement.KeyInputResult.class)
public class TimeoutElement extends AbstractCommand {

    // toSeconds truncates, so 900 ms becomes 0 while 61 seconds stays 61. The long result is then
    // cast to int.
    public TimeoutElement(long time, TimeUnit tu) {
        timeout = (int) tu.toSeconds(time);
    }

    @ResponseEntity
    public static class KeyInputResult extends CommandResponse {

        @InstructionField(description = "", index = 0, maxLen = 1, minLen = 1, serializer = IntegerSerializer.class)
        public int keycode;
        @InstructionField(description = "返回的处理码", index = 1, maxLen = 5, minLen = 5, serializer = StringCodec.class)
        public String eCode;

        /**
         * Status values that the is-methods below compare against keycode. A keycode equal to none
         * of them makes all four predicates return false.
         */
        public static final int KEY_CANCEL = 27;
        public static final int NO_MENU = 255;
        public static final int MAC_ERROR = 254;
        public static final int TIMEOUT_ERROR = 252;

        public boolean isKeyCancel() {
            return keycode == KEY_CANCEL;
        }

        public boolean isNoMenu() {
            return keycode == NO_MENU;
        }

        public boolean isMacError() {
            return keycode == MAC_ERROR;
        }

        public boolean isTimeoutError() {
            return keycode == TIMEOUT_ERROR;
        }

        public String getECode() {
            return eCode;
        }

        public int getKeycode() {
            return keycode;
        }

    }

    @InstructionField(description = "", index = 0, maxLen = 1, minLen = 1, serializer = IntegerSerializer.class)
    public int timeout;
}
