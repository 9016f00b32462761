/*
 * Builds command {28, 9}, which sends an EMV data type and a working mode, one byte each, and
 * hands back the device's reply as raw bytes through DataResponse.
 */
package com.newland.me.emv2;

import com.newland.me.codec.ByteArrayCodec;
import com.newland.mtype.module.common.emv.EmvDataType;
import com.newland.mtype.module.common.emv.EmvWorkingMode;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.packet.CommandPacket;
import com.newland.mtypex.packet.PacketField;
import com.newland.mtypex.packet.ResponsePacket;
import com.newland.mtypex.serializer.EnumSerializer;

@CommandPacket(commandCode = {28, 9}, responseClass = DataTypeCommand.DataResponse.class)
public class DataTypeCommand extends AbstractCommand {
    // Placed first by index; DataTypeWorkingModeCodec encodes it as 1 or 2.
    @PacketField(name = "模式", index = 0, maxLen = 1, minLen = 1, serializer = DataTypeWorkingModeCodec.class)
    public EmvDataType mode;
    @PacketField(name = "标识", index = 1, maxLen = 1, minLen = 1, serializer = CapkCommand.CapkWorkingModeCodec.class)
    public EmvWorkingMode workingMode;

    public DataTypeCommand(EmvDataType emvDataType, EmvWorkingMode emvWorkingMode) {
        this.mode = emvDataType;
        this.workingMode = emvWorkingMode;
    }

    public static class DataTypeWorkingModeCodec extends EnumSerializer {
        public DataTypeWorkingModeCodec() {
            // Two one-byte codes, 1 and 2, which start at 1, unlike the 0, 1 and 2 of
            // CapkWorkingModeCodec.
            super(EmvDataType.class, new byte[][]{new byte[]{(byte) 1}, new byte[]{(byte) 2}});
        }
    }

    @ResponsePacket
    public static class DataResponse extends AbstractResponse {
        @PacketField(name = "返回数据", index = 0, maxLen = 1024, serializer = ByteArrayCodec.class)
        public byte[] data;

        /**
         * Returns the decoded array itself rather than a copy; no further parsing is done here.
         */
        public byte[] getData() {
            return this.data;
        }
    }
}
