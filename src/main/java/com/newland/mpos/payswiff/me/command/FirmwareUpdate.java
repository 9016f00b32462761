/*
 * Builds command 1D 09, which sends a firmware or application image in pieces. Each request
 * carries a 1-byte phase code and an optional chunk of up to 1024 bytes copied from a larger
 * buffer. The response returns a 1-byte state, a 2-character code and a 20-byte hash.
 */
package com.newland.mpos.payswiff.me.command;

import com.newland.device.codec.ByteArraySerializer;
import com.newland.mpos.payswiff.me.protocol.serializer.IntSerializer;
import com.newland.mpos.payswiff.me.protocol.serializer.StringSerializer;
import com.newland.mtype.DeviceInvokeException;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.meta.FieldEntity;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * 功能：固件(应用)升级 命令<br/>
 */
@CommandEntity(code = {0x1D, 0x09}, responseClass = FirmwareUpdate.FirmwareUpdateResponse.class)
public class FirmwareUpdate extends AbstractCommand {

	/**
	 * echo:1字节<br>
	 * 取值：0x01 标识启动固件升级<br>
	 * 0x02 标识升级过程中的数据传送<br>
	 * 0x03 标识升级的结束<br>
	 */
	@FieldEntity(name = "请求状态", index = 0, maxLen = 1, fixedLen = 1, serializer = IntSerializer.class)
	public int requestState;

	@FieldEntity(name = "应用/固件内容", index = 1, maxLen = 1024, serializer = ByteArraySerializer.class)
	public byte[] content;

	public FirmwareUpdate(FirmwareUpdateState requestState,byte[] updateBlock, int off, int len) {
		// Maps START, UPDATING and END to the phase codes 1, 2 and 3 sent in the first field.
		switch (requestState){
			case START:
				this.requestState = 1;
				break;
			case UPDATING:
				this.requestState = 2;
				break;
			case END:
				this.requestState = 3;
				break;
			default:
				throw new DeviceInvokeException("illegal argument!" + this.requestState);
		}


		// Copies only when a buffer is given, off is not negative and len is positive; otherwise
		// content stays null, as for a START or END that sends no data. Example: off 1024 and len
		// 512 copy bytes 1024 to 1535 of the image, and if off plus len runs past the buffer's
		// end, arraycopy throws.
		if (updateBlock != null && off >= 0 && len > 0) {
			content = new byte[len];
			System.arraycopy(updateBlock, off, content, 0, len);
		}
	}


	@ResponseEntity
	public static class FirmwareUpdateResponse extends CommandResponse {

		@FieldEntity(name = "响应状态", index = 0, maxLen = 1, fixedLen = 1, serializer = IntSerializer.class)
		public int state;

		@FieldEntity(name = "响应码", index = 1, maxLen = 2, fixedLen = 2, serializer = StringSerializer.class)
		public String code;

		@FieldEntity(name = "哈希值", index = 2, maxLen = 20, fixedLen = 20, serializer = ByteArraySerializer.class)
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

	public enum FirmwareUpdateState {START, UPDATING, END}
}
