/*
 * Declares a command with code {-15, 5}, the signed-byte form of 0xF1 0x05, which sends no fields;
 * its response holds one string of exactly 20 characters.
 */
package com.newland.me.auth;

import com.newland.me.codec.StringCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandEntry;
import com.newland.mtypex.packet.PacketField;
import com.newland.mtypex.packet.ResponsePacket;

@CommandEntry(code = {-15, 5}, responseClass = TerminalTokenPacket.TerminalTokenResponse.class)
public class TerminalTokenPacket extends AbstractCommand {
    @ResponsePacket
    public static class TerminalTokenResponse extends AbstractResponse {

        /**
         * The minimum and maximum lengths are both 20, so the value is fixed-width text.
         */
        @PacketField(name = "终端铭牌", index = 0, maxLength = 20, minLength = 20, serializer = StringCodec.class)
        public String PosTusn;

        public String getPosTusn() {
            return PosTusn;
        }
    }

}
