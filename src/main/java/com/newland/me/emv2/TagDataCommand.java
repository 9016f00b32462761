/*
 * Builds command {28, 8}, which packs a TransRequestPackage from the emv3 package into tag data
 * for a working mode. TagResponse unpacks the returned bytes with the same final packager into an
 * EmvTransInfo and passes no existing object to unpack.
 */
package com.newland.me.emv2;

import com.newland.me.emv3.TransRequestPackage;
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

@CommandPacket(commandCode = {28, 8}, responseClass = TagDataCommand.TagResponse.class)
public class TagDataCommand extends AbstractCommand {
    public static final EmvPackager packager = ISOUtils.newEmvPackager();
    // Placed first by index, ahead of the one-byte mode, and holds at most 1024 bytes.
    @PacketField(name = "标签数据", index = 0, maxLen = 1024, serializer = ByteArrayCodec.class)
    public byte[] tagData;
    @PacketField(name = "标识", index = 1, maxLen = 1, minLen = 1, serializer = CapkCommand.CapkWorkingModeCodec.class)
    public EmvWorkingMode emvAlgorithmType;

    public TagDataCommand(EmvWorkingMode emvWorkingMode, TransRequestPackage transRequestPackage) {
        // Packing runs once here, so changes made to transRequestPackage after construction are
        // not sent.
        this.tagData = packager.pack(transRequestPackage);
        this.emvAlgorithmType = emvWorkingMode;
    }

    public static EmvPackager getPackager() {
        return packager;
    }

    @ResponsePacket
    public static class TagResponse extends AbstractResponse {
        @PacketField(name = "交易相关数据", index = 0, maxLen = 1024, serializer = ByteArrayCodec.class)
        public byte[] transData;

        public EmvTransInfo toTransInfo() {
            // Passes null where SecondIssuanceResponse and TransInfoResponse pass the caller's
            // object.
            return TagDataCommand.getPackager().unpack(this.transData, EmvTransInfo.class, null);
        }
    }
}
