/*
 * Builds a print command under code 0x1B 0x50 that sends print data together with MAC check
 * parameters. The constructor takes the print type and data directly. It fills the algorithm, key
 * index, working key and MAC data from a PrintContext through applyMacContext. The fields are
 * written in index order, six in all. The reply decodes a two-byte result code into a
 * PrinterResult via PrintResultCodec.
 */
package com.newland.mpos.payswiff.me.printcommand;

import com.newland.mpos.payswiff.me.message.codec.BytesCodec;
import com.newland.me.codec.ByteCodec;
import com.newland.mpos.payswiff.me.message.codec.IntCodec;
import com.newland.mtype.module.common.printer.PrintContext;
import com.newland.mtype.module.common.printer.PrintMacCheckType;
import com.newland.mtype.module.common.printer.PrinterResult;
import com.newland.mtypex.codec.EnumCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.Alignment;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.command.ResponseDefinition;

import java.util.Arrays;

@CommandDefinition(code = {0x1B, 0x50}, responseClass = MacCommand.PrintResultResponse.class)
public class MacCommand extends AbstractCommand {

    public static final byte MARK_Z = 'Z';
    public static final byte MARK_J = 'J';

    public static final byte MARK_M = 'M';
    // 打印模式
    @CommandField(codec = ByteCodec.class, index = 0, description = "", maxLength = 1, minLength = 1)
    public byte printType;
    // mac计算方法
    @CommandField(codec = ByteCodec.class, index = 1, description = "", maxLength = 1, minLength = 1)
    public byte algorithm;
    // 工作密钥index
    @CommandField(codec = IntCodec.class, index = 2, description = "", maxLength = 1, minLength = 1)
    public int keytIndex;
    // 工作密钥内容(密文)
    @CommandField(codec = BytesCodec.class, index = 3, description = "工作密钥(密文)", maxLength = 24)
    public byte[] workingKey;

    // Mac内容
    @CommandField(codec = BytesCodec.class, index = 4, description = "MAC DATA", maxLength = 8, minLength = 8, align = Alignment.RIGHT)
    public byte[] macData;
    // 打印数据区
    @CommandField(codec = BytesCodec.class, index = 5, description = "Data", maxLength = 1536)
    public byte[] data;

    // applyMacContext runs before data is set. An unsupported algorithm therefore throws before
    // the object is fully built.
    public MacCommand(byte printType, PrintContext macContext, byte[] data) {
        this.printType = printType;
        applyMacContext(macContext);
        this.data = data;
    }

    // Chooses the field values from the context's algorithm. MAC_NONE gives algorithm -1 (byte
    // 0xFF), eight 0xFF bytes of MAC data, key index 0 and an empty key. MAC_X99 gives algorithm 0
    // and copies the MAC data, key index and key bytes from the context. Any other algorithm
    // throws UnsupportedOperationException.
    private void applyMacContext(PrintContext macContext) {
        byte[] encryptedKey;
        if (macContext.getAlgorithm() == PrintMacCheckType.MAC_NONE) {
            this.algorithm = -1;
            // Filling all eight bytes meets the field's fixed length of 8.
            this.macData = new byte[8];
            Arrays.fill(macData, (byte) 0xFF);
            this.keytIndex = 0;
            encryptedKey = new byte[0];
        } else if (macContext.getAlgorithm() == PrintMacCheckType.MAC_X99) {
            this.algorithm = 0;
            this.macData = macContext.getMacData();
            // Needs a working key in the context when X99 is chosen.
            this.keytIndex = macContext.getWorkingKey().getIndex();
            encryptedKey = macContext.getWorkingKey().getWk();
        } else {
            throw new UnsupportedOperationException(
                    "not support mac algorithm:" + macContext.getAlgorithm());
        }
        // Set once after the branches, so both supported cases assign the key the same way.
        this.workingKey = encryptedKey;
    }

    @ResponseDefinition
    public static class PrintResultResponse extends AbstractResponse {
        /**
         * Two bytes (fixed length) that PrintResultCodec turns into a PrinterResult.
         */
        @CommandField(codec = PrintResultCodec.class, description = "", index = 0, maxLength = 2, minLength = 2)
        public PrinterResult printResult;

        public PrinterResult getPrintResult() {
            return printResult;
        }
    }

    // Gives EnumCodec eleven two-byte codes to pair with PrinterResult values.
    public static class PrintResultCodec extends EnumCodec {
        public PrintResultCodec() {
            super(PrinterResult.class, new byte[][]{{0x30, 0x30}, {0x30, 0x31},
                    {0x30, 0x32}, {0x30, 0x34}, {0x30, 0x38}, {0x34, 0x30},
                    {0x38, 0x30}, {0x34, 0x31}, {0x34, 0x32}, {0x34, 0x33},
                    {0x33, 0x35}});
        }

    }
}
