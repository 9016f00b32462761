/*
 * Variant of the 0x1D 0x09 upgrade packet that sends the chunk offset and the total file size,
 * four bytes each, besides the stage and the content. The stage comes from
 * FirmwareChunkRequest.UpdateStage and maps to the same codes 1, 2 and 3. The response has the
 * same state, code and hash fields as FirmwareChunkResponse.
 */
package com.newland.trade.message.system;

import com.newland.mtype.DeviceInvokeException;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.command.Field;
import com.newland.mtypex.command.ResponseDefinition;
import com.newland.mtypex.command.ResponsePacket;
import com.newland.mtypex.command.SubCommand;
import com.newland.mtypex.device.Packet;
import com.newland.device.codec.ByteArraySerializer;
import com.newland.device.codec.IntegerSerializer;
import com.newland.me.codec.StringCodec;

/**
 * 方法:使外设进入应用/固件升级模式 指令: 29 子指令: 0x09
 */
@SubCommand(value = { 0x1D, 0x09 }, resp = FirmwareUpdateRequest.FirmwareUpdateResponse.class)
public class FirmwareUpdateRequest extends Packet {

	@Field(name = "请求状态", index = 0, maxLength = 1, fixedLength = 1, serializer = IntegerSerializer.class)
	public int requestState;
	// The index values, not the declaration order, set the wire order: state, then content, then
	// offset, then file size.
	@Field(name = "内容偏移值", index = 2, maxLength = 4, fixedLength = 4, serializer = ByteArraySerializer.class)
	public byte[] deviant;
	@Field(name = "文件大小", index = 3, maxLength = 4, fixedLength = 4, serializer = ByteArraySerializer.class)
	public byte[] flieSize;
	@Field(name = "应用/固件内容", index = 1, maxLength = 4000, serializer = ByteArraySerializer.class)
	public byte[] content;

	public FirmwareUpdateRequest(FirmwareChunkRequest.UpdateStage updateStage, byte[] content,
			int offset, int len, int fileLen) {
		boolean flag = true;
		switch (updateStage) {
		case START:
			requestState = 1;
			break;
		case UPDATING:
			requestState = 2;
			break;
		case END:
			requestState = 3;
			break;
		default:
			throw new DeviceInvokeException("illegal argument!"+requestState);
		}
		// Both four-byte values are built by ISOUtils.intToBytes with the same flag, so the offset
		// and the file size share one byte order.
		deviant = ISOUtils.intToBytes(offset, 4, flag);
		flieSize = ISOUtils.intToBytes(fileLen, 4, flag);
		// Content follows the same rule as in FirmwareChunkRequest and is copied only for non-null
		// content, offset >= 0 and len > 0. The offset and file-size fields are filled in either
		// case.
		if (content != null && offset >= 0 && len > 0) {
			this.content = new byte[len];
			System.arraycopy(content, 0, this.content, 0, len);
		}
	}

	@ResponseDefinition
	public static class FirmwareUpdateResponse extends ResponsePacket {
		@Field(name = "响应状态", index = 0, maxLength = 1, fixedLength = 1, serializer = IntegerSerializer.class)
		public int state;
		@Field(name = "响应码", index = 1, maxLength = 2, fixedLength = 2, serializer = StringCodec.class)
		public String code;
		@Field(name = "哈希值", index = 2, maxLength = 20, fixedLength = 20, serializer = ByteArraySerializer.class)
		public byte[] hash;

		public int getState() {
			return state;
		}

		public String getCode() {
			return code;
		}

		public byte[] getHash() {
			return hash;
		}

	}
}
