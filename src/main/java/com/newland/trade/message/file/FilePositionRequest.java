/*
 * Packet for sub-command 0xC1 0x0A that asks where the device file pointer of an open handle
 * stands. DeviceFileDirectorImpl.getPos returns the decoded position.
 */
package com.newland.trade.message.file;

import com.newland.mtypex.command.Field;
import com.newland.mtypex.command.ResponseDefinition;
import com.newland.mtypex.command.ResponsePacket;
import com.newland.mtypex.command.SubCommand;
import com.newland.mtypex.device.Packet;
import com.newland.device.codec.ShortField;

/**
 * 方法:模块服务之获取文件当前指针位置 指令: 193 子指令: 0x0A
 */
@SubCommand(value = { (byte) 0xC1, 0x0A }, resp = FilePositionRequest.FilePositionResponse.class)
public class FilePositionRequest extends Packet {

        // The handle from the open response, sent as two fixed bytes.
        @Field(name = "文件句柄", index = 0, maxLength = 2, fixedLength = 2, serializer = ShortField.class)
        public int fileHandle;

        public FilePositionRequest(int fileHandle) {
                this.fileHandle = fileHandle;
        }

        @ResponseDefinition
        public static class FilePositionResponse extends ResponsePacket {
                /**
                 * The pointer comes back as two fixed bytes decoded through ShortField.
                 */
                @Field(name = "指针位置", index = 0, maxLength = 2, fixedLength = 2, serializer = ShortField.class)
                public int position;

                public int getPosition() {
                        return position;
                }

        }

}
