/*
 * Prints wrapped text and a fixed receipt with a logo through a ReaderTransport, and switches
 * printer power by writing to sysfs files. On the text path, printText wraps input to 32 GBK bytes
 * per line with wrapText and wrapLine. printLines then sends an opening command, an optional line
 * spacing, one packet per line and two closing commands, aborting on an error reply. On the
 * receipt path, printReceipt calls printReceiptBody, which sends a fixed command sequence with the
 * logo chunks from sendImageChunks and ignores every reply. The power helpers share the static
 * printerMode, which picks the sysfs file, and the enabled flag, which decides whether
 * recoverPower also powers off the UART link.
 */
package unnamed;

import android.content.ContextWrapper;

import com.dspread.xnpos.ReaderTransport;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.util.ByteArrayBuffer;

/**
 * Drives the receipt printer through the transport (ReaderTransport); every command is wrapped in a PacketBuilder
 * with the fixed header values 0x50, 0xC0, 0x0A.
 */
public class PrinterManager {

	/**
	 * printLines and printText return only 0 or RESULT_ERROR, or throw when GBK encoding is
	 * unavailable.
	 */
	public final static int RESULT_ERROR = -1;
	public final static int RESULT_TIMEOUT = -2;
	public final static int RESULT_SUCCESS = 0;

	/**
	 * Static, so every instance shares it. The value 0 or 1 selects /sys/power/vbat_acc in the
	 * power helpers, and any other value, including the default 3, selects /sys/power/printer.
	 */
	public static int printerMode = 3;
	/**
	 * When true, recoverPower also powers off the PowerSwitchedUartLink after cutting printer
	 * power.
	 */
	public boolean enabled = true;

	public static PrinterManager instance;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	/**
	 * @brief 文字打印，先按行宽折行
	 * @param deviceManager
	 *            设备连接
	 * @param printString
	 *            待打印的文字
	 * @param lineSpacing
	 *            间距，可为空
	 * @return 0:打印成功 -1:打印失败
	 */

	public int printText(ReaderTransport deviceManager, String printString, Integer lineSpacing) {
		// Wrapping happens before the split in printLines, so one input line longer than 32 GBK
		// bytes prints as several lines.
		return printLines(deviceManager, wrapText(printString), lineSpacing);
	}

	private int printLines(ReaderTransport deviceManager, String printString, Integer lineSpacing) {
		// wrapText output always ends in a newline, and split drops trailing empty strings, so
		// that final newline adds no blank line.
		String[] strPrints = printString.split("\\n");
		int i = 0;

		// Every step checks its reply the same way: byte 1 equal to 0x10 aborts with RESULT_ERROR,
		// while a null reply lets printing continue.
		deviceManager.send(new PacketBuilder(0x50, 0xC0, 0x0A, PosPacketUtil.hexToBytes("1B53")) );
		ResponseReader resp = deviceManager.receiveReply(15);
		if (resp != null) {
			if (resp.byteAt(1) == (0x10)) {
				return RESULT_ERROR;
			}
		}
		if (lineSpacing != null) {
			String linespacingStr = "";
			// Pads to two decimal digits that hexToBytes then reads as hex. For example, 5 becomes
			// "05" and byte 0x05, while 12 becomes "12" and byte 0x12.
			if (lineSpacing < 10) {
				linespacingStr = "0" + lineSpacing;
			} else {
				linespacingStr = lineSpacing + "";
			}
			deviceManager.send(new PacketBuilder(0x50, 0xC0, 0x0A,
					PosPacketUtil.hexToBytes("1B1B33" + linespacingStr)));
			resp = deviceManager.receiveReply(15);
			if (resp != null) {
				if (resp.byteAt(1) == (0x10)) {
					return RESULT_ERROR;
				}
			}
		}
		while (strPrints.length > i) {
			try {
				String tmpString = strPrints[i];
				// Each line is encoded as GBK and sent as its own packet behind a leading 0x1D
				// byte. An empty line still sends that single byte.
				byte[] sendData = tmpString.getBytes("gbk");
				byte SepPrintGrph[] = new byte[sendData.length + 1];
				SepPrintGrph[0] = 0x1D;
				System.arraycopy(sendData, 0, SepPrintGrph, 1,
						sendData.length);
				deviceManager.send(new PacketBuilder(0x50, 0xC0, 0x0A, SepPrintGrph) );
				resp = deviceManager.receiveReply(15);
				if (resp != null) {
					if (resp.byteAt(1) == (0x10)) {
						return RESULT_ERROR;
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				// A missing GBK charset reaches callers as an unchecked exception rather than as
				// RESULT_ERROR.
				throw new RuntimeException(e);
			}

			i++;
		}
		// printReceiptBody ends with the same two closing commands, in the same order.
		deviceManager.send(new PacketBuilder(0x50, 0xC0, 0x0A, PosPacketUtil.hexToBytes("1B1B6410")));
		resp = deviceManager.receiveReply(15);
		if (resp != null) {
			if (resp.byteAt(1) == (0x10)) {
				return RESULT_ERROR;
			}
		}
		deviceManager.send(new PacketBuilder(0x50, 0xC0, 0x0A, PosPacketUtil.hexToBytes("1B54")));
		resp = deviceManager.receiveReply(15);
		if (resp != null) {
			if (resp.byteAt(1) == (0x10)) {
				return RESULT_ERROR;
			}
		}
		return 0;

	}

	/**
	 * logodata must hold at least 4290 bytes, or System.arraycopy in sendImageChunks throws
	 * IndexOutOfBoundsException.
	 */
	public void printReceipt(ReaderTransport deviceManager, byte[] logodata) {
		printReceiptBody(deviceManager,logodata);
	}


	/**
	 * An IOException from the write is swallowed, and the method always returns 0 after sleeping
	 * 500 ms, so callers cannot tell whether power was cut.
	 */
	private int disablePower() {
		try {
			String fp = "";
			if (printerMode == 0 || printerMode == 1) {
				fp = "/sys/power/vbat_acc";
			} else {
				fp = "/sys/power/printer";
			}
			FileWriter fstream = new FileWriter(fp);
			BufferedWriter out = new BufferedWriter(fstream);
			out.write("disable");
			out.close();
		} catch (IOException e) {

		}
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Chooses the file the same way as disablePower, writes "enable" and sleeps 300 ms. Failures
	 * are likewise silent.
	 */
	private int enablePower() {
		try {
			String fp = "";
			if (printerMode == 0 || printerMode == 1) {
				fp = "/sys/power/vbat_acc";
			} else {
				fp = "/sys/power/printer";
			}
			FileWriter fstream = new FileWriter(fp);
			BufferedWriter out = new BufferedWriter(fstream);
			out.write("enable");
			out.close();
		} catch (IOException e) {

		}
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return 0;
	}


	/**
	 * Powers the UART link on, then cycles printer power off and on. Counting the sleeps (500 +
	 * 300 + 200 ms), this blocks the calling thread for about one second, and it always returns
	 * true.
	 */
	private boolean resetPrinter() {
		PowerSwitchedUartLink instance = PowerSwitchedUartLink.getInstance();
		instance.powerOn();
		disablePower();
		enablePower();
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return true;
	}


	/**
	 * Printer power is always cut, but the UART link is powered off only while the enabled flag is
	 * set.
	 */
	private void recoverPower() {
		disablePower();
		if (isEnabled()) {
			PowerSwitchedUartLink powerSwitchedUartLink = PowerSwitchedUartLink
					.getInstance();
			powerSwitchedUartLink.powerOff();
		}
	}

	/**
	 * @brief 文字折行
	 * @param strPrint
	 *            带打印的文字
	 * @return 返回折行后的字符串
	 */

	public static String wrapText(String strPrint) {
		// For example, "ab\ncd" returns "ab\ncd\n", and an empty string returns "\n" because split
		// yields one empty element.
		String strWarpping_R = "";
		String[] strPrints = strPrint.split("\\n");

		for (String tmpPrint : strPrints) {
			strWarpping_R += wrapLine(tmpPrint) + "\n";
		}

		return strWarpping_R;
	}

	// 依次发送打印指令，并在中间发送图像数据

	private void printReceiptBody(ReaderTransport deviceManager, byte[] logoData) {
		// Unlike printLines, this method inspects no reply, so a failed command does not stop the
		// sequence. Each send is still paired with receiveReply(15) before the next one, and text
		// packets carry the same leading 0x1D byte.
		deviceManager.send(new PacketBuilder(0x50, 0xC0, 0x0A, PosPacketUtil.hexToBytes("1B53")) );
		deviceManager.receiveReply(15);
		deviceManager.send(new PacketBuilder(0x50, 0xC0, 0x0A, PosPacketUtil.hexToBytes("1B1B4D01")));// 设置16点阵
		deviceManager.receiveReply(15);
		SdkLog.debug("打印机16点阵：：1B1B4D01");
		deviceManager.send(new PacketBuilder(0x50, 0xC0, 0x0A, PosPacketUtil.hexToBytes("1B1B6100")));
		deviceManager.receiveReply(15);
		deviceManager.send(new PacketBuilder(0x50, 0xC0, 0x0A, PosPacketUtil.hexToBytes("1D2A2A2A2A2AB4F2D3A1BBFAB2E2CAD4B3CCD0F2BFAACABC2A2A2A2A2A0A0D")));
		deviceManager.receiveReply(15);
		deviceManager.send(new PacketBuilder(0x50, 0xC0, 0x0A, PosPacketUtil.hexToBytes("1D6162636465663A213F0D0A")));
		deviceManager.receiveReply(15);
		deviceManager.send(new PacketBuilder(0x50, 0xC0, 0x0A, PosPacketUtil.hexToBytes("1D41424344454647484D0D0A")));
		deviceManager.receiveReply(15);
		deviceManager.send(new PacketBuilder(0x50, 0xC0, 0x0A, PosPacketUtil.hexToBytes("1D313233343536373839300D0A")));
		deviceManager.receiveReply(15);
		deviceManager.send(new PacketBuilder(0x50, 0xC0, 0x0A, PosPacketUtil.hexToBytes("1B1B2D01")));
		deviceManager.receiveReply(15);
		deviceManager.send(new PacketBuilder(0x50, 0xC0, 0x0A, PosPacketUtil.hexToBytes("1DCEC4D7D6BCD3CFC2BBADCFDF0A0D")));
		deviceManager.receiveReply(15);

		deviceManager.send(new PacketBuilder(0x50, 0xC0, 0x0A, PosPacketUtil.hexToBytes("1B1B2D00")));
		deviceManager.receiveReply(15);
		deviceManager.send(new PacketBuilder(0x50, 0xC0, 0x0A, PosPacketUtil.hexToBytes("1B1B2108")));
		deviceManager.receiveReply(15);
		deviceManager.send(new PacketBuilder(0x50, 0xC0, 0x0A, PosPacketUtil.hexToBytes("1DBCD3B4D6D7D6CCE50A0D")));
		deviceManager.receiveReply(15);
		deviceManager.send(new PacketBuilder(0x50, 0xC0, 0x0A, PosPacketUtil.hexToBytes("1B1B2100")));
		deviceManager.receiveReply(15);

		deviceManager.send(new PacketBuilder(0x50, 0xC0, 0x0A, PosPacketUtil.hexToBytes("1B1D2101")));
		deviceManager.receiveReply(15);
		deviceManager.send(new PacketBuilder(0x50, 0xC0, 0x0A, PosPacketUtil.hexToBytes("1DB1B6B8DFD7D6CCE50A0D")));
		deviceManager.receiveReply(15);
		deviceManager.send(new PacketBuilder(0x50, 0xC0, 0x0A, PosPacketUtil.hexToBytes("1B1D2100")));
		deviceManager.receiveReply(15);

		deviceManager.send(new PacketBuilder(0x50, 0xC0, 0x0A, PosPacketUtil.hexToBytes("1B1D2111")));
		deviceManager.receiveReply(15);
		deviceManager.send(new PacketBuilder(0x50, 0xC0, 0x0A, PosPacketUtil.hexToBytes("1DB1B6B8DFB1B6BFEDD7D6CCE50A0D")));
		deviceManager.receiveReply(15);
		deviceManager.send(new PacketBuilder(0x50, 0xC0, 0x0A, PosPacketUtil.hexToBytes("1B1D2100")));
		deviceManager.receiveReply(15);

		deviceManager.send(new PacketBuilder(0x50, 0xC0, 0x0A, PosPacketUtil.hexToBytes("1B1D4201")));

		deviceManager.receiveReply(15);

		deviceManager.send(new PacketBuilder(0x50, 0xC0, 0x0A, PosPacketUtil.hexToBytes("1DB7B4C9ABD0A7B9FBD7D6CCE50A0D")));
		deviceManager.receiveReply(15);

		PacketBuilder mCmd = new PacketBuilder(0x50, 0xC0, 0x0A, PosPacketUtil.hexToBytes("1B1D4200"));

		deviceManager.send(mCmd);
		ResponseReader resp = deviceManager.receiveReply(15);

		sendImageChunks(deviceManager, mCmd, resp, logoData);

		deviceManager.send(new PacketBuilder(0x50, 0xC0, 0x0A, PosPacketUtil.hexToBytes("1B1B4000")));
		deviceManager.receiveReply(15);

		deviceManager.send(new PacketBuilder(0x50, 0xC0, 0x0A, PosPacketUtil.hexToBytes("1B1B6100")));
		deviceManager.receiveReply(15);
		// Sends the same packet 15 times, with one send and reply pair per iteration.
		for (int i = 0; i < 15; i++) {
			deviceManager.send(new PacketBuilder(0x50, 0xC0, 0x0A, PosPacketUtil
					.hexToBytes("1DD2BBD2BBD2BBD2BBD2BBD2BBD2BBD2BBD2BBD2BBD2BBD2BBD2BBD2BBD2BBD2BB")));
			deviceManager.receiveReply(15);
		}

		deviceManager.send(new PacketBuilder(0x50, 0xC0, 0x0A, PosPacketUtil
				.hexToBytes("1D2A2A2A2A2AB4F2D3A1BBFAB2E2CAD4B3CCD0F2BDE1CAF82A2A2A2A2A0A0D")));
		deviceManager.receiveReply(15);

		deviceManager.send(new PacketBuilder(0x50, 0xC0, 0x0A, PosPacketUtil.hexToBytes("1B1B6410")));
		deviceManager.receiveReply(15);
		deviceManager.send(new PacketBuilder(0x50, 0xC0, 0x0A, PosPacketUtil.hexToBytes("1B54")));
		deviceManager.receiveReply(15);
	}

	// 图像数据按416字节分块发送，最后一块130字节
	private void sendImageChunks(ReaderTransport deviceManager, PacketBuilder mCmd, ResponseReader resp, byte[] logoBytes) {
		// The setup packet goes out before any image data; its reply is read but not checked.
		deviceManager.send(new PacketBuilder(0x50, 0xC0, 0x0A, PosPacketUtil.hexToBytes("1B1D2F1AA500")));

		deviceManager.receiveReply(15);

		// Chunk i starts at offset 416 * i. Chunks 0 to 9 cover bytes 0 to 4159, and chunk 10
		// takes bytes 4160 to 4289. Each chunk gains a leading 29 (0x1D) byte, so the packets are
		// 417 bytes and, for the last one, 131 bytes.
		for (int i = 0; i < 11; i++) {
			if (i == 10) {
				byte[] mEnterData = new byte[131];
				mEnterData[0] = 29;
				System.arraycopy(logoBytes, 416 * 10, mEnterData, 1, 130);
				deviceManager.send(new PacketBuilder(0x50, 0xC0, 0x0A, mEnterData));
				deviceManager.receiveReply(15);
				break;
			}
			byte[] mBmpData = new byte[417];
			mBmpData[0] = 29;
			System.arraycopy(logoBytes, 416 * i, mBmpData, 1, 416);
			deviceManager.send(new PacketBuilder(0x50, 0xC0, 0x0A, mBmpData));
			deviceManager.receiveReply(15);
		}
	}
	
	
	/**
	 * Reads the named asset one byte at a time until read returns -1. On any exception it prints
	 * the stack trace and returns the bytes collected so far, possibly none.
	 */
	private byte[] readAsset(String fileName) {
		ByteArrayBuffer bab = new ByteArrayBuffer(0);
		try {
			ContextWrapper contextWrapper = new ContextWrapper(null);

			InputStream is = contextWrapper.getAssets().open(fileName);
			int c = is.read();

			while (c != -1) {
				bab.append((byte) c);
				c = is.read();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bab.toByteArray();
	}


	/**
	 * Resets the static instance field, which all PrinterManager objects share.
	 */
	private void clearInstance() {
		instance = null;
	}


	/**
	 * Breaks one line so that no output line exceeds 32 GBK bytes, counting each UTF-16 char by
	 * its encoded length: ASCII counts 1 and a common Chinese character counts 2.
	 */
	public static String wrapLine(String tmpPrint) {
		String strWarpping = "";
		int lineLengthUsed = 0;
		for (int i = 0; i < tmpPrint.length(); i++) {
			String tmpBuffer = tmpPrint.substring(i, i + 1);
			byte[] tmpPrintGBK = new byte[0];
			try {
				// If GBK is unavailable, the char counts as 0 bytes and never triggers a wrap.
				tmpPrintGBK = tmpBuffer.getBytes("gbk");
			} catch (UnsupportedEncodingException e) {
			}
			int lineLengthLimit = 32;
			// An overflowing char starts the new line, so the count restarts at its own length.
			// For example, 33 ASCII chars give 32, a newline, then 1, and sixteen 2-byte chars
			// fill a line exactly so the 17th wraps.
			if (lineLengthUsed + tmpPrintGBK.length > lineLengthLimit) {
				strWarpping += "\n";
				strWarpping += tmpBuffer;
				lineLengthUsed = tmpPrintGBK.length;
			} else {
				lineLengthUsed += tmpPrintGBK.length;
				strWarpping += tmpBuffer;
			}
		}

		return strWarpping;
	}


}
