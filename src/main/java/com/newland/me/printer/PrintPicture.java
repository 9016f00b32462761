/*
 * Builds the picture-print command under code 1B 'T'. It sends a picture file name of up to 128
 * bytes, a two-byte offset and an automatic-threshold flag. Its reply decodes the result code
 * through PrintWithMark.PrintMacResultCodes.
 */
package com.newland.me.printer;

import com.newland.me.codec.BooleanCodec;
import com.newland.me.codec.ByteArrayCodec;
import com.newland.mtype.module.common.printer.PrinterResult;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.command.BasicCommand;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;

@CommandDefinition(value = {0x1B, 'T'}, commandResponse = PrintPicture.PrintPictureResponse.class)
public class PrintPicture extends BasicCommand {

	@ResponseEntity
	public static class PrintPictureResponse extends CommandResponse {
		@CommandField(maxLen = 2, fixLen = 2, name = "应答码", index = 0, serializer = PrintWithMark.PrintMacResultCodes.class)
		public PrinterResult printResult;

		public PrinterResult getPrintResult() {
			return printResult;
		}
	}

	public PrintPicture(byte[] pictureName, int position, Boolean autoSetThreshold) {
		super();
		this.pictureName = pictureName;
		this.autoSetThreshold = autoSetThreshold;
		// Packs the offset as four BCD digits to fill the two-byte field, e.g. 120 becomes the
		// digits 0 1 2 0.
		this.position = ISOUtils.intToBCD(position, 4, true);
	}

	@CommandField(maxLen = 128, name = "图片文件名称", index = 0, serializer = ByteArrayCodec.class)
	public byte[] pictureName;

	@CommandField(maxLen = 2, fixLen = 2, name = "偏移量", index = 1, serializer = ByteArrayCodec.class)
	public byte[] position;

	// Boxed Boolean written with BooleanCodec as a single fixed byte.
	@CommandField(maxLen = 1, fixLen = 1, name = "是否自动获取阀值", index = 2, serializer = BooleanCodec.class)
	public Boolean autoSetThreshold;


}
