/*
 * Builds the 0x1B 'P' print command, which carries a print type, MAC settings taken from a
 * PrintContext, and up to 4000 bytes of print data. Through applyMacContext, the constructor
 * copies the MAC algorithm, key index, working key and MAC value out of the context. As a result,
 * only MAC_NONE and MAC_X99 contexts produce a command. The reply is a two-character result code
 * that PrintResultCodec turns into a PrinterResult.
 */
package com.newland.me.printer2;

import com.newland.me.codec.ByteArrayCodec;
import com.newland.me.codec.ByteCodec;
import com.newland.me.codec.IntegerSerializer;
import com.newland.mtype.module.common.printer.PrintContext;
import com.newland.mtype.module.common.printer.PrintMacCheckType;
import com.newland.mtype.module.common.printer.PrinterResult;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.codec.AbstractIntegerishEnumCodec;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.Align;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

import java.util.Arrays;

@CommandEntity(command = {0x1B, 'P'}, response = PrintData.PrintDataResponse.class)
public class PrintData extends AbstractCommand {

	public static final byte MAC_FLAG_A = 'M';
	public static final byte MAC_FLAG_B = 'Z';
	public static final byte MAC_FLAG_C = 'J';

	// applyMacContext runs before data is set. If it throws, for an unsupported algorithm or a
	// null context, no command is built.
	public PrintData(byte printType, PrintContext context, byte[] data) {
		this.printType = printType;
		applyMacContext(context);
		this.data = data;
	}

	@InstructionField(description = "", index = 0, maxLen = 1, minLen = 1, serializer = ByteCodec.class)
	public byte printType;

	@InstructionField(description = "", index = 1, maxLen = 1, minLen = 1, serializer = ByteCodec.class)
	public byte algorithm;

	// This field has variable length up to 24 bytes; with MAC_NONE it is an empty array.
	@InstructionField(description = "工作密钥(密文)", index = 3, maxLen = 24, serializer = ByteArrayCodec.class)
	public byte[] workingKey;

	@InstructionField(description = "MAC DATA", index = 4, maxLen = 8, minLen = 8, serializer = ByteArrayCodec.class, align = Align.RIGHT)
	public byte[] macData;

	// This field is numbered index 2, so it sits between algorithm and workingKey in the field
	// order even though it is declared later.
	@InstructionField(description = "", index = 2, maxLen = 1, minLen = 1, serializer = IntegerSerializer.class)
	public int keytIndex;

	@InstructionField(description = "Data", index = 5, maxLen = 4000, serializer = ByteArrayCodec.class)
	public byte[] data;

	// Sets algorithm, macData, keytIndex and workingKey together, so the four MAC fields always
	// come from the same branch.
	private void applyMacContext(PrintContext context) {

		// With no MAC, every field gets a filler: algorithm 0xFF, macData as eight 0xFF bytes to
		// meet its fixed length of 8, key index 0 and an empty key.
		if (context.getAlgorithm() == PrintMacCheckType.MAC_NONE) {
			algorithm = (byte) 0xFF;
			macData = new byte[8];
			Arrays.fill(macData, (byte) 0xFF);
			keytIndex = 0;
			workingKey = new byte[0];
		} else if (context.getAlgorithm() == PrintMacCheckType.MAC_X99) {
			algorithm = 0x00;
			macData = context.getMacData();
			keytIndex = context.getWorkingKey().getIndex();
			workingKey = context.getWorkingKey().getWk();
		} else {
			throw new UnsupportedOperationException("not support mac algorithm:" + context.getAlgorithm());
		}

	}

	@ResponseEntity
	public static class PrintDataResponse extends AbstractResponse {
		@InstructionField(description = "", index = 0, maxLen = 2, minLen = 2, serializer = PrintResultCodec.class)
		public PrinterResult printResult;

		public PrinterResult getPrintResult() {
			return printResult;
		}

	}

	// Lists eleven two-character ASCII codes for PrinterResult, each matching the fixed two-byte
	// length of printResult.
	public static class PrintResultCodec extends AbstractIntegerishEnumCodec {

		public PrintResultCodec() {
			super(PrinterResult.class,
					new byte[][]{{'0', '0'}, {'0', '1'}, {'0', '2'}, {'0', '4'}, {'0', '8'}, {'4', '0'}, {'8', '0'},
							{'4', '1'}, {'4', '2'},
					{'4', '3'}, {'3', '5'}});
		}
	}
}
