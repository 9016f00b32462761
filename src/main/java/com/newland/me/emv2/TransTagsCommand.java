/*
 * Builds command {28, 4}, which sends an already encoded tag list for a working mode without
 * packing it. The reply is decoded with a packager set up in a static initializer, from the same
 * bytes either as EmvCardInfo or as EmvTransInfo; the EmvTransInfo form passes the caller's object
 * to unpack.
 */
package com.newland.me.emv2;

import com.newland.me.codec.ByteArrayCodec;
import com.newland.mtype.module.common.emv.EmvCardInfo;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.EmvWorkingMode;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.module.common.emv.EmvPackager;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.packet.CommandPacket;
import com.newland.mtypex.packet.PacketField;
import com.newland.mtypex.packet.ResponsePacket;

@CommandPacket(commandCode = {28, 4}, responseClass = TransTagsCommand.TransCardInfoResponse.class)
public class TransTagsCommand extends AbstractCommand {
    // Assigned in the static block below rather than at its declaration; getPackager and both
    // response decoders read it.
    public static EmvPackager emvpackager;
    @PacketField(name = "交易相关标签列表对象", index = 0, maxLen = 1024, serializer = ByteArrayCodec.class)
    public byte[] transTags;
    @PacketField(name = "标识", index = 1, maxLen = 1, minLen = 1, serializer = CapkCommand.CapkWorkingModeCodec.class)
    public EmvWorkingMode emvAlgorithmType;

    public TransTagsCommand(EmvWorkingMode emvWorkingMode, byte[] transTags) {
        // Stored as given: unlike the other transaction commands here, no packager encodes this
        // payload.
        this.transTags = transTags;
        this.emvAlgorithmType = emvWorkingMode;
    }

    public static EmvPackager getPackager() {
        return emvpackager;
    }

    static {
        emvpackager = ISOUtils.newEmvPackager();
    }

    @ResponsePacket
    public static final class TransCardInfoResponse extends AbstractResponse {
        @PacketField(name = "交易相关数据", index = 0, maxLen = 1024, serializer = ByteArrayCodec.class)
        public byte[] transData;

        /**
         * Decodes with null as the target, while toTransInfo reads the same transData as an
         * EmvTransInfo instead.
         */
        public EmvCardInfo toCardInfo() {
            return TransTagsCommand.getPackager().unpack(this.transData, EmvCardInfo.class, null);
        }

        public EmvTransInfo toTransInfo(EmvTransInfo emvTransInfo) {
            return TransTagsCommand.getPackager().unpack(this.transData, EmvTransInfo.class, emvTransInfo);
        }
    }
}
