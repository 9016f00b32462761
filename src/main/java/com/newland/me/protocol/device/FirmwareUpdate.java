/*
 * Builds a firmware or application transfer step with code 0x1D 0x09 that, beyond the state byte
 * and content block, carries the content offset and the total file size as 4-byte fields. The
 * state mapping matches FirmwareChunk and reuses its ChunkState, and the response holds the same
 * state, code and hash fields.
 */
package com.newland.me.protocol.device;

import com.newland.me.codec.ByteArrayCodec;
import com.newland.me.codec.StringCodec;
import com.newland.me.protocol.codec.TransactionStateCodec;
import com.newland.mtype.DeviceInvokeException;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.request.CommandRequest;

/**
 * 应用和固件更新
 */
@CommandEntity(code={0x1d, 0x09},responseClass= FirmwareUpdate.FirmwareUpdateResponse.class)
public class FirmwareUpdate extends CommandRequest {
	
	/**
	 * 请求状态
	 */
	@CommandField(description = "请求状态", index = 0, maxLength = 1, minLength = 1, codec = TransactionStateCodec.class)
	public int requestState;
	
	/**
	 * 偏移值
	 */
	@CommandField(description = "内容偏移值", index = 2, maxLength = 4, minLength = 4, codec = ByteArrayCodec.class)
	public byte[] deviant;
	
	/**
	 * 文件大小
	 */
	@CommandField(description = "文件大小", index = 3, maxLength = 4, minLength = 4, codec = ByteArrayCodec.class)
	public byte[] flieSize;
	/**
	 * 固件块内容
	 */
	@CommandField(description = "应用/固件内容", index = 1, maxLength = 1024, codec = ByteArrayCodec.class)
	public byte[] content;

	// Offset and size are encoded even when no content is attached, so frames without data still
	// carry both.
	public FirmwareUpdate(FirmwareChunk.ChunkState state,  byte[] data,
						  int points, int length,int filesize) {
		switch (state) {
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
			throw new DeviceInvokeException("illegal argument!"
					+ this.requestState);
		}
		// Both ints become exactly four bytes through ISOUtils.intToBytes with the same flag,
		// matching the fields' fixed length of 4.
		this.deviant=ISOUtils.intToBytes(points,4, true);
		this.flieSize=ISOUtils.intToBytes(filesize,4, true);
		// Copies length bytes from data starting at index 0, not at points; points only gates the
		// copy and fills deviant. Content stays null when data is null, points is negative or
		// length is zero or less.
		if (data != null && points>=0 && length > 0) {
			this.content = new byte[length];
			System.arraycopy(data, 0, this.content, 0, length);
		}


	}

	/**
	 * 设备返回数据
	 */
	@ResponseEntity
	public static class FirmwareUpdateResponse extends CommandResponse {
		/**
		 * 响应状态
		 */
		@CommandField(description = "响应状态", index = 0, maxLength = 1, minLength = 1, codec = TransactionStateCodec.class)
		public int state;

		@CommandField(description = "响应码", index = 1, maxLength = 2, minLength = 2, codec = StringCodec.class)
		public String code;

		@CommandField(description = "哈希值", index = 2, maxLength = 20, minLength = 20, codec = ByteArrayCodec.class)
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
