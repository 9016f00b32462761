/*
 * Builds command {28, 6}, which packs a SecondIssuanceRequest into transaction bytes for a working
 * mode and sends them. The reply bytes are unpacked with the same class-wide packager into an
 * EmvTransInfo, and the unpack call receives the object the caller supplies.
 */
package com.newland.me.emv2;

import com.newland.me.codec.ByteArrayCodec;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.EmvWorkingMode;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.module.common.emv.EmvPackager;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.packet.CommandPacket;
import com.newland.mtypex.packet.PacketField;
import com.newland.mtypex.packet.ResponsePacket;

@CommandPacket(commandCode = {28, 6}, responseClass = SecondIssuanceCommand.SecondIssuanceResponse.class)
public class SecondIssuanceCommand extends AbstractCommand {
    // Unlike the AID and CAPK packagers this one is not final, so reassigning it also changes how
    // SecondIssuanceResponse decodes.
    public static EmvPackager packager = ISOUtils.newEmvPackager();
    @PacketField(name = "交易相关数据", index = 0, maxLen = 1024, serializer = ByteArrayCodec.class)
    public byte[] transData;
    @PacketField(name = "标识", index = 1, maxLen = 1, minLen = 1, serializer = CapkCommand.CapkWorkingModeCodec.class)
    public EmvWorkingMode emvAlgorithmType;

    public SecondIssuanceCommand(EmvWorkingMode emvWorkingMode, SecondIssuanceRequest secondIssuanceRequest) {
        // Packing happens in the constructor, so the command sends the request's state as it was
        // at construction time.
        this.transData = packager.pack(secondIssuanceRequest);
        this.emvAlgorithmType = emvWorkingMode;
    }

    public static EmvPackager getPackager() {
        return packager;
    }

    @ResponsePacket
    public static final class SecondIssuanceResponse extends AbstractResponse {
        @PacketField(name = "交易相关数据", index = 0, maxLen = 1024, serializer = ByteArrayCodec.class)
        public byte[] transData;

        public EmvTransInfo toTransInfo(EmvTransInfo emvTransInfo) {
            // Passes the caller's EmvTransInfo to unpack, whereas TagResponse passes null.
            return SecondIssuanceCommand.getPackager().unpack(this.transData, EmvTransInfo.class, emvTransInfo);
        }
    }
}
