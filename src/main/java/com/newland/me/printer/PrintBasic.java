/*
 * Builds a print command under code 1B 'P'. Its fields, numbered 0 to 5, are print type, MAC
 * algorithm flag, key index, encrypted working key, eight MAC bytes and up to 6000 data bytes.
 * Each constructor sets the print type, then lets applyContext fill the four MAC-related fields
 * from a PrintContext, then stores the data. The two-byte reply code is mapped to PrinterResult by
 * PrintBasicResultCodes. PrintWithMark uses the same command code and layout plus a trailing mark
 * byte.
 */
package com.newland.me.printer;

import com.newland.me.codec.ByteArrayCodec;
import com.newland.me.codec.ByteCodec;
import com.newland.me.codec.IntegerSerializer;
import com.newland.mtype.module.common.printer.PrintContext;
import com.newland.mtype.module.common.printer.PrintMacCheckType;
import com.newland.mtype.module.common.printer.PrinterResult;
import com.newland.mtypex.command.BasicCommand;
import com.newland.mtypex.mapping.EnumCodeMapping;
import com.newland.mtypex.protocol.Alignment;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;

import java.util.Arrays;

@CommandDefinition(value = {0x1B, 'P'}, commandResponse = PrintBasic.PrintBasicResponse.class)
public class PrintBasic extends BasicCommand{

	public static final byte CODE_M = 'M';
	public static final byte CODE_Z = 'Z';
	public static final byte CODE_J = 'J';
	public static final byte TYPE_1 = 1;
	public static final byte TYPE_2 = 2;


	// Pairs PrinterResult with eleven two-character ASCII codes read from the two-byte reply
	// field.
	public static class PrintBasicResultCodes extends EnumCodeMapping {
		public PrintBasicResultCodes() {
			super(PrinterResult.class, new byte[][] {
					//@f:off
					{ '0', '0' }, { '0', '1' }, { '0', '2' },
					{ '0', '4' }, { '0', '8' }, { '4', '0' }, { '8', '0' },
					{ '4', '1' }, { '4', '2' }, { '4', '3' }, { '3', '5'},
					//@f:on
			});
		}
	}

	@ResponseEntity
	public static class PrintBasicResponse extends CommandResponse {
		@CommandField(maxLen = 2, fixLen = 2, name = "应答码", index = 0, serializer = PrintBasicResultCodes.class)
		public PrinterResult printResult;

		public PrinterResult getPrintResult() {
			return printResult;
		}

	}
	/**
	 * 打印类型
	 */
	@CommandField(maxLen = 1, fixLen = 1, name = "打印类型", index = 0, serializer = ByteCodec.class)
	public byte printType;

	/*
	 * 算法标识：
	 * 00	X9.9
	 * FF	不校验
	 */
	@CommandField(maxLen = 1, fixLen = 1, name = "算法标识", index = 1, serializer = ByteCodec.class)
	public byte algorithm;

	/*
	 * 密钥索引
	 */
	@CommandField(maxLen = 1, fixLen = 1, name = "密钥索引", index = 2, serializer = IntegerSerializer.class)
	public int keytIndex;
	
	/**
	 * 工作密钥(密文)
	 */
	@CommandField(maxLen = 24, name = "工作密钥(密文)", index = 3, serializer = ByteArrayCodec.class)
	public byte[] workingKey;
	
	// Fixed at eight bytes and right-aligned; with no MAC it carries eight 0xFF bytes.
	@CommandField(maxLen = 8, fixLen = 8, name = "MAC DATA", index = 4, align = Alignment.RIGHT, serializer = ByteArrayCodec.class)
	public byte[] macData;

	@CommandField(maxLen = 6000, name = "Data", index = 5, serializer = ByteArrayCodec.class)
	public byte[] data;
	

	public PrintBasic(byte printType, PrintContext printContext, byte[] data) {
		super();
		this.printType = printType;
		applyContext(printContext);
		this.data = data;
	}

	// Accepts only MAC_NONE and MAC_X99, and any other algorithm throws
	// UnsupportedOperationException. A null context fails with NullPointerException on the first
	// getAlgorithm call. MAC_NONE sends flag 0xFF, key index 0, an empty working key and 0xFF MAC
	// padding. MAC_X99 sends flag 0x00 with the context's MAC data and working key index and
	// bytes.
	private void applyContext(PrintContext printContext) {
		if (printContext.getAlgorithm() == PrintMacCheckType.MAC_NONE) {
			this.algorithm = (byte) 0xFF;
			this.macData = new byte[8];
			Arrays.fill(macData, (byte) 0xFF);
			this.keytIndex = 0;
			this.workingKey = new byte[0];
		} else if (printContext.getAlgorithm() == PrintMacCheckType.MAC_X99) {
			this.algorithm = 0x00;
			this.macData = printContext.getMacData();
			this.keytIndex = printContext.getWorkingKey().getIndex();
			this.workingKey = printContext.getWorkingKey().getWk();
		} else {
			throw new UnsupportedOperationException("not support mac algorithm:" + printContext.getAlgorithm());
		}
		
	}

	// Sets the same fields as the three-argument constructor; this class has no field for mark.
	public PrintBasic(byte printType, PrintContext printContext, byte[] data, byte mark) {
		super();
		this.printType = printType;
		applyContext(printContext);
		this.data = data;
	}
}
