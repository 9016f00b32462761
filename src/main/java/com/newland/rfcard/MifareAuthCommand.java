/*
 * Builds the Mifare block authentication command, code 0xE2 0x08. It carries a key mode, a 4-byte
 * card serial number, a one-byte block number and a 6-byte key, in index order 0 to 3.
 * MifareAuthSnrCommand sends the same first three fields under code 0xE2 0x07 without the key. The
 * reply is empty.
 */
package com.newland.rfcard;

import com.newland.device.codec.ByteArraySerializer;
import com.newland.device.codec.IntegerSerializer;
import com.newland.device.codec.RFKeyModeSerializer;
import com.newland.mtype.module.common.rfcard.RFKeyMode;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

@CommandEntity(commandCode = {(byte) 0xe2, 0x08}, responseClass = MifareAuthCommand.MifareAuthResponse.class)
public class MifareAuthCommand extends AbstractCommand {
    @InstructionField(description = "", index = 0, maxLen = 1, minLen = 1, serializer = RFKeyModeSerializer.class)
    public RFKeyMode keyMode;

    // Declared as exactly 4 bytes (minLen and maxLen 4).
    @InstructionField(description = "SNR", index = 1, maxLen = 4, minLen = 4, serializer = ByteArraySerializer.class)
    public byte[] SNR;

    @InstructionField(description = "要认证的块号", index = 2, maxLen = 1, minLen = 1, serializer = IntegerSerializer.class)
    public int blockNo;

    // Declared as exactly 6 bytes.
    @InstructionField(description = "", index = 3, maxLen = 6, minLen = 6, serializer = ByteArraySerializer.class)
    public byte[] key;
    
    // Keeps the caller's array references and checks no lengths here; the annotations declare 4
    // bytes for SNR and 6 for key.
    public MifareAuthCommand(RFKeyMode keyMode, byte[] SNR, int blockNo, byte[] key){
    	this.keyMode=keyMode;
    	this.SNR=SNR;
    	this.blockNo=blockNo;
    	this.key=key;
    }

    @ResponseEntity
    public static class MifareAuthResponse extends CommandResponse {
    }
}
