/*
 * Builds command 1D 07 from a list of integer parameter types and reads back the parameter data,
 * which can be turned into a TLV package.
 */
package com.newland.mpos.payswiff.me.command;

import com.newland.device.codec.ByteArraySerializer;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.meta.FieldEntity;
import com.newland.mtypex.protocol.ResponseEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 功能：下传应用数据参数类型<br/>
 */
@CommandEntity(code = {0x1D, 0x07}, responseClass = ParamTypes.ParamTypesResponse.class)
public class ParamTypes extends AbstractCommand {

	/**
	 * 备注：每个int参数类型打包为3字节后依次拼接<br>
	 */
	@FieldEntity(name = "参数类型", index = 0, maxLen = 1024, serializer = ByteArraySerializer.class)
	public byte[] params;

	public ParamTypes(int[] params) {

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Each type takes exactly 3 bytes, so two types give a 6-byte field, and the 1024-byte
		// maxLen fits at most 341 types. An empty array gives an empty field.
		for(int i : params){
			byte[] intbytes = ISOUtils.packIntToBytes(i, 3, true);
			try {
				bytes.write(intbytes);
			} catch (IOException ignored) {
				// never occur
			}
		}
		this.params = bytes.toByteArray();
	}


	@ResponseEntity
	public static class ParamTypesResponse extends CommandResponse {

		/**
		 * Returns an empty package when paramsContent is null; otherwise returns one filled by
		 * unpacking those bytes.
		 */
		public TLVPackage toTlvPackage() {
			TLVPackage tlvp = ISOUtils.newTlvPackage();
			if (this.paramsContent != null) {
				tlvp.unpack(this.paramsContent);
			}
			return tlvp;
		}

		@FieldEntity(name = "参数数据内容", index = 0, maxLen = 1024, serializer = ByteArraySerializer.class)
		public byte[] paramsContent;

	}
}
