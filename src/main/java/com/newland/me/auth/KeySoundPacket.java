/*
 * Builds the command with code 0x1d 0x10, which switches the key sound off or on through a
 * one-byte mode field; its response carries no fields.
 */
package com.newland.me.auth;

import com.newland.me.module.codec.TransactionState;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandEntry;
import com.newland.mtypex.packet.PacketField;
import com.newland.mtypex.packet.ResponsePacket;

@CommandEntry(code = {0x1d, 0x10}, responseClass = KeySoundPacket.KeySoundResponse.class)
public class KeySoundPacket extends AbstractCommand {

	//1 字节 
	//00H：关闭
	//01H：打开
	@PacketField(name = "模式", index = 0, maxLength = 1, minLength = 1, serializer = TransactionState.class)
	public int keySoundMode;

	
	public KeySoundPacket(int keySoundMode) {
		super();
		this.keySoundMode = keySoundMode;
	}

	@ResponsePacket
	public static class KeySoundResponse extends AbstractResponse {
		
	}

	// Mode 0 means off, as the field comment states, and createKeySoundOn sends 1.
	public static KeySoundPacket createKeySoundOff(){
		return new KeySoundPacket(0);
	}
	public static KeySoundPacket createKeySoundOn(){
		return new KeySoundPacket(1);
	}

}
