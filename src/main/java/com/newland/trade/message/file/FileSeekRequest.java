/*
 * Packet for sub-command 0xC1 0x05 that moves the file pointer of an open handle.
 * DeviceFileDirectorImpl.setPos sends it with its handle, the target position and seek mode 1, and
 * ignores the empty response.
 */
package com.newland.trade.message.file;

import com.newland.mtypex.command.Field;
import com.newland.mtypex.command.ResponseDefinition;
import com.newland.mtypex.command.ResponsePacket;
import com.newland.mtypex.command.SubCommand;
import com.newland.mtypex.device.Packet;
import com.newland.device.codec.IntegerSerializer;
import com.newland.device.codec.ShortField;

/**
 * 方法:设置需要读取数据或写入数据的文件中的位置 指令: 193 子指令: 0x05
 */
@SubCommand(value = { (byte) 0xC1, 0x05 }, resp = FileSeekRequest.FileSeekResponse.class)
public class FileSeekRequest extends Packet {

        @Field(name = "文件句柄", index = 0, maxLength = 2, fixedLength = 2, serializer = ShortField.class)
        public int fileHandle;

        // The offset travels as two fixed bytes, the same width as FilePositionResponse's
        // position.
        @Field(name = "位移数", index = 1, maxLength = 2, fixedLength = 2, serializer = ShortField.class)
        public int offset;

        // The mode is one fixed byte sent after the offset.
        @Field(name = "偏移模式", index = 2, maxLength = 1, fixedLength = 1, serializer = IntegerSerializer.class)
        public int seekMode;

        public FileSeekRequest(int fileHandle, int offset, int seekMode) {
                this.fileHandle = fileHandle;
                this.offset = offset;
                this.seekMode = seekMode;
        }

        @ResponseDefinition
        public static class FileSeekResponse extends ResponsePacket {

        }

}
