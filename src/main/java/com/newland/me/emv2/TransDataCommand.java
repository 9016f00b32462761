/*
 * Builds command {28, 5}, which packs EmvTransParams from the emv3 package into transaction data
 * for a working mode. TransInfoResponse reads the reply from its params field and unpacks it with
 * the same class-wide packager into an EmvTransInfo, passing along the object the caller supplies.
 */
package com.newland.me.emv2;

import com.newland.me.emv3.EmvTransParams;
import com.newland.me.codec.ByteArrayCodec;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.EmvWorkingMode;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.module.common.emv.EmvPackager;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.packet.CommandPacket;
import com.newland.mtypex.packet.PacketField;
import com.newland.mtypex.packet.ResponsePacket;

@CommandPacket(commandCode = {28, 5}, responseClass = TransDataCommand.TransInfoResponse.class)
public class TransDataCommand extends AbstractCommand {
    // Not final, and it serves both as the encoder in the constructor and as the decoder in
    // TransInfoResponse, so replacing it affects both sides.
    public static EmvPackager packager = ISOUtils.newEmvPackager();
    @PacketField(name = "交易相关数据", index = 0, maxLen = 1024, serializer = ByteArrayCodec.class)
    public byte[] transData;
    @PacketField(name = "标识", index = 1, maxLen = 1, minLen = 1, serializer = CapkCommand.CapkWorkingModeCodec.class)
    public EmvWorkingMode emvAlgorithmType;

    public TransDataCommand(EmvWorkingMode emvWorkingMode, EmvTransParams emvTransParams) {
        // The parameters are packed at construction, and the command keeps only the resulting
        // bytes.
        this.transData = packager.pack(emvTransParams);
        this.emvAlgorithmType = emvWorkingMode;
    }

    public static EmvPackager getPackager() {
        return packager;
    }

    @ResponsePacket
    public static final class TransInfoResponse extends AbstractResponse {
        @PacketField(name = "交易相关数据", index = 0, maxLen = 1024, serializer = ByteArrayCodec.class)
        public byte[] params;

        public EmvTransInfo toTransInfo(EmvTransInfo emvTransInfo) {
            // Reads the params field rather than transData; only the name differs from the other
            // responses, since the field's index, length and codec are the same.
            return TransDataCommand.getPackager().unpack(this.params, EmvTransInfo.class, emvTransInfo);
        }
    }
}
