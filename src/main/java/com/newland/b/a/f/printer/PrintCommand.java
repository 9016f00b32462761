/*
 * Builds the same 0x1b 0x50 print request as MacPrintCommand, but its fields stop at index 5, so
 * no mark byte follows the payload. Constructors store the print type, fill the algorithm, key
 * index, working key and MAC field from a PrintContext through applyMacContext, then store the
 * payload. The reply is decoded into PrintResponse using ResultCodeMap.
 */
package com.newland.b.a.f.printer;

import com.newland.device.codec.ByteArraySerializer;
import com.newland.me.codec.ByteCodec;
import com.newland.device.codec.IntegerSerializer;
import com.newland.mtype.module.common.printer.PrintContext;
import com.newland.mtype.module.common.printer.PrintMacCheckType;
import com.newland.mtype.module.common.printer.PrinterResult;
import com.newland.mtypex.codec.EnumCodeSerializer;
import com.newland.mtypex.command.BaseCommand;
import com.newland.mtypex.protocol.Alignment;
import com.newland.mtypex.protocol.CommandEntry;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;

import java.util.Arrays;

@CommandEntry(code = {0x1b, 0x50}, response = PrintCommand.PrintResponse.class)
public class PrintCommand extends BaseCommand{
	
	
	/**
	 * 打印类型
	 */
	@CommandField(name="打印类型", index=0,maxLen=1,fixedLen=1, serializer= ByteCodec.class)
	public byte printType;
	//算法标识
	@CommandField(name="算法标识", index=1,maxLen=1,fixedLen=1, serializer= ByteCodec.class)
	public byte algorithm;
	//密钥索引
	@CommandField(name="密钥索引", index=2,maxLen=1,fixedLen=1, serializer= IntegerSerializer.class)
	public int keytIndex;
	//工作密钥密文
	@CommandField(name="工作密钥(密文)", index=3,maxLen=24, serializer= ByteArraySerializer.class)
	public byte[] workingKey;
	//MAC DATA
	@CommandField(name="MAC DATA", index=4,maxLen=8, fixedLen=8, align=Alignment.RIGHT,serializer= ByteArraySerializer.class)
	public byte[] macData;
	
	// Variable-length payload of up to 9999 bytes; it is the last field of the request.
	@CommandField(name="Data", index=5,maxLen=9999, serializer= ByteArraySerializer.class)
	public byte[] data;
	
	public static final byte MAGIC_M = (byte)'M';
	public static final byte MAGIC_Z = (byte)'Z';
	public static final byte MAGIC_J = (byte)'J';
	public static final byte FLAG_ONE = 0x01;
	public static final byte FLAG_TWO = 0x02;
	
	@ResponseEntity
	public static class PrintResponse extends CommandResponse{


		
		/**
		 * 返回码
		 */
		@CommandField(name="应答码", index=0,maxLen=2,fixedLen=2, serializer= ResultCodeMap.class)
		public PrinterResult printResult;

		public PrinterResult getPrintResult() {
			return printResult;
		}
		
	}
	
	// Maps the same eleven two-character codes onto PrinterResult as MacPrintCommand's table, but
	// as a separate copy, so a change to one table does not reach the other.
	public static class ResultCodeMap extends EnumCodeSerializer{

		public ResultCodeMap() {
			super(PrinterResult.class, new byte[][]{
					new byte[]{'0','0'},new byte[]{'0','1'},new byte[]{'0','2'},new byte[]{'0','4'},
					new byte[]{'0','8'},new byte[]{'4','0'},new byte[]{'8','0'},
					new byte[]{'4','1'},
					new byte[]{'4','2'},
					new byte[]{'4','3'},
					new byte[]{'3','5'},
					});
		}
	}
	
	// Context must be non-null; an unsupported algorithm throws before data is assigned.
	public PrintCommand(byte printType,PrintContext context,byte[] data){
		this.printType = printType;
		this.applyMacContext(context);
		this.data = data;
	}
	
	public PrintCommand(byte printType,PrintContext context,byte[] data,byte mark){
		this.printType = printType;
		this.applyMacContext(context);
		this.data = data;
	}
	
	// MAC_NONE sets the algorithm to byte 0xFF, macData to eight 0xFF bytes, the index to 0 and
	// the key to empty. MAC_X99 sets the algorithm to 0 and copies the MAC, index and key from the
	// context, which needs a non-null working key. Any other algorithm throws
	// UnsupportedOperationException.
	private void applyMacContext(PrintContext context){
		if(context.getAlgorithm() == PrintMacCheckType.MAC_NONE){
			this.algorithm = -1;
			this.macData = new byte[8];
			Arrays.fill(this.macData, (byte)-1);
			this.keytIndex = 0;
			this.workingKey = new byte[0];
		}else if(context.getAlgorithm() == PrintMacCheckType.MAC_X99){
			this.algorithm = 0x00;
			this.macData = context.getMacData();
			this.keytIndex = context.getWorkingKey().getIndex();
			this.workingKey = context.getWorkingKey().getWk();
		}else{
			throw new UnsupportedOperationException("not support mac algorithm:"+context.getAlgorithm());
		}
	}
	
	

}
