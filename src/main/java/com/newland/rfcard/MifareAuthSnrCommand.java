/*
 * Builds the Mifare authentication command under code 0xE2 0x07. It carries a key mode, a 4-byte
 * card serial number and a one-byte block number, in index order 0 to 2. MifareAuthCommand sends
 * these same three fields plus a 6-byte key under code 0xE2 0x08. The reply is empty.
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

@CommandEntity(commandCode = {(byte) 0xe2, 7}, responseClass = MifareAuthSnrCommand.MifareAuthSnrResponse.class)
public class MifareAuthSnrCommand extends AbstractCommand {
    @InstructionField(description = "", index = 0, maxLen = 1, minLen = 1, serializer = RFKeyModeSerializer.class)
    public RFKeyMode keyMode;

    // Declared as exactly 4 bytes.
    @InstructionField(description = "SNR", index = 1, maxLen = 4, minLen = 4, serializer = ByteArraySerializer.class)
    public byte[] SNR;

    @InstructionField(description = "要认证的块号", index = 2, maxLen = 1, minLen = 1, serializer = IntegerSerializer.class)
    public int blockNo;
    
    // Stores the arguments as given, keeping the caller's SNR array reference; its length is not
    // checked here.
    public MifareAuthSnrCommand(RFKeyMode keyMode, byte[] SNR, int blockNo){
    	this.keyMode=keyMode;
    	this.SNR=SNR;
    	this.blockNo=blockNo;
    }

    @ResponseEntity
    public static class MifareAuthSnrResponse extends CommandResponse {
    }
}
