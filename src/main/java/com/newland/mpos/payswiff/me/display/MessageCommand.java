/*
 * Sends a one-byte type and a message of at most 20 bytes. It uses a command code whose first byte
 * differs from the one shared by the other display commands. The reply is empty.
 */
package com.newland.mpos.payswiff.me.display;

import com.newland.me.codec.ByteCodec;
import com.newland.mpos.payswiff.me.message.codec.BytesCodec;
import com.newland.mtypex.command.BaseCommand;
import com.newland.mtypex.packet.BaseResult;
import com.newland.mtypex.packet.CommandCode;
import com.newland.mtypex.packet.FieldDef;
import com.newland.mtypex.packet.ResultDef;

@CommandCode(code={-1,2},response= MessageCommand.MessageResult.class)
public class MessageCommand extends BaseCommand {

    @FieldDef(name="类型", index=0, maxLength=1, minLength=1, codec= ByteCodec.class)
    public byte type;
    @FieldDef(name="消息", index=1, maxLength=20, codec= BytesCodec.class)
    public byte[] message;

    public MessageCommand(byte type, byte[] message) {
        this.type = type;
        // messages longer than 20 bytes are truncated
        if(message==null || message.length<=20){
            this.message = message;
        }else{
            this.message = new byte[20];
            System.arraycopy(message,0,this.message,0,20);
        }
    }

    @ResultDef
    public static class MessageResult extends BaseResult{}

}
