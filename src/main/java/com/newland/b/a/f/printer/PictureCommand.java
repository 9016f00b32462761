/*
 * Builds the picture print request under code 0x1b 0x54: a picture file name of up to 128 bytes, a
 * two-byte offset and a one-byte flag for automatic threshold, answered by PictureResponse.
 */
package com.newland.b.a.f.printer;

import com.newland.me.codec.BooleanCodec;
import com.newland.device.codec.ByteArraySerializer;
import com.newland.mtype.module.common.printer.PrinterResult;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.command.BaseCommand;
import com.newland.mtypex.protocol.CommandEntry;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;

@CommandEntry(code = {0x1b, 0x54}, response = PictureCommand.PictureResponse.class)
public class PictureCommand extends BaseCommand {


	/**
	 * 图片文件名称
	 */
	@CommandField(name="图片文件名称", index=0,maxLen=128, serializer= ByteArraySerializer.class)
	public byte[] pictureName;
	
	/**
	 * 偏移量
	 */
	@CommandField(name="偏移量", index=1,maxLen=2,fixedLen=2, serializer= ByteArraySerializer.class)
	public byte[] position;
	
	/**
	 * 是否自动获取阀值
	 */
	@CommandField(name="是否自动获取阀值", index=2,maxLen=1,fixedLen=1, serializer= BooleanCodec.class)
	public Boolean autoSetThreshold;
	
	// Reuses MacPrintCommand.MacResultCodeMap, so picture replies share the result code table of
	// MAC print replies.
	@ResponseEntity
	public static class PictureResponse extends CommandResponse{


		/**
		 * 返回码
		 */
		@CommandField(name="应答码", index=0,maxLen=2,fixedLen=2, serializer= MacPrintCommand.MacResultCodeMap.class)
		public PrinterResult printResult;

		public PrinterResult getPrintResult() {
			return printResult;
		}
		
	}
	
	// ISOUtils.intToBCD with length 4 converts the int position into the bytes of the fixedLen=2
	// offset field; the name and the flag are stored as given.
	public PictureCommand(byte[] pictureName,int position,Boolean autoSetThreshold){
		this.pictureName = pictureName;
		this.autoSetThreshold = autoSetThreshold;
		this.position = ISOUtils.intToBCD(position, 4, true);
	}
}
