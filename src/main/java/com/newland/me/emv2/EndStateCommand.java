/*
 * Builds command {28, 7}, which reports how an EMV transaction ended for a working mode; its reply
 * carries no fields.
 */
package com.newland.me.emv2;

import com.newland.me.codec.ByteCodec;
import com.newland.mtype.module.common.emv.EmvWorkingMode;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.packet.CommandPacket;
import com.newland.mtypex.packet.PacketField;
import com.newland.mtypex.packet.ResponsePacket;

@CommandPacket(commandCode = {28, 7}, responseClass = EndStateCommand.EndStateTransData.class)
public class EndStateCommand extends AbstractCommand {
    @PacketField(name = "结束状态", index = 0, maxLen = 1, minLen = 1, serializer = ByteCodec.class)
    public byte endState;
    @PacketField(name = "标识", index = 1, maxLen = 1, minLen = 1, serializer = CapkCommand.CapkWorkingModeCodec.class)
    public EmvWorkingMode emvAlgorithmType;

    // Passes any end-state byte through unchanged, including codes that the boolean form cannot
    // express.
    public EndStateCommand(EmvWorkingMode emvWorkingMode, byte endState) {
        this.endState = endState;
        this.emvAlgorithmType = emvWorkingMode;
    }

    public EndStateCommand(EmvWorkingMode emvWorkingMode, boolean success) {
        // The mapping is inverted: success gives 0 and failure gives 1, so new
        // EndStateCommand(mode, false) sends endState 1.
        this.endState = (byte) (!success ? 1 : 0);
        this.emvAlgorithmType = emvWorkingMode;
    }

    @ResponsePacket
    public static final class EndStateTransData extends AbstractResponse {
    }
}
