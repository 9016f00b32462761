/*
 * Drives a printer over the PowerSwitchedUartLink singleton. Each job power-cycles the printer
 * through sysfs writes, opens the link, and sends command packets, each wrapped as
 * PacketBuilder(80, 192, 10, bytes) and followed by a reply read. finishPrint then cuts power and
 * closes the link. The text path wraps lines to a GBK byte limit and stops early when a reply
 * signals failure. The bitmap path sends a fixed template with the bitmap inserted and ignores
 * replies. Callers obtain the shared instance through getInstance.
 */
package unnamed;

import android.content.ContextWrapper;
import android.content.res.AssetManager;

import com.dspread.xnpos.ReaderTransport;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.util.ByteArrayBuffer;

public class PrinterController {
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	public static PrinterController instance;
	/**
	 * Only decides whether finishPrint also powers off the link; release powers it off regardless.
	 */
	public boolean enabled = true;
	public final static int FAILED = -1;
	public final static int ERROR = -2;
	public final static int SUCCESS = 0;
	/**
	 * Reassigned to the link singleton by printData and finishPrint before use.
	 */
	public PowerSwitchedUartLink device = null;
	/**
	 * Values 0 and 1 select the vbat_acc power file; every other value, including the default 3,
	 * selects the printer power file.
	 */
	public static int printerType = 3;

	public static PrinterController getInstance() {
		if (instance == null) {
			instance = new PrinterController();
		}
		return instance;
	}

	private void clearInstance() {
		instance = null;
	}

	/**
	 * Sequence: reset power, open the link, send the start command, an optional line-gap command,
	 * one packet per line, and then two closing commands. After every send, a reply whose byte at
	 * index 1 is 0x10 makes it call finishPrint and return FAILED. A null reply counts as success,
	 * so a silent printer still reaches SUCCESS.
	 */
	private int printData(String templateLines, Integer gap) {
		resetPrinter();

		device = PowerSwitchedUartLink.getInstance();
		device.open();
		// String.split drops trailing empty strings, so the final newline added by formatLines
		// does not produce an extra blank packet.
		String templates[] = templateLines.split("\\n");

		PacketBuilder transfer = new PacketBuilder(80, 192, 10,
				PosPacketUtil.hexToBytes("1B53"));
		device.send(transfer);
		ResponseReader receive = device.receiveReply(15);
		if (receive != null) {
			if (receive.byteAt(1) == 0x10) {
				finishPrint();
				return FAILED;
			}
		}

		// The decimal digits of gap are appended to the command text, zero-padded to two
		// characters: gap 5 appends "05" and gap 12 appends "12". A null gap skips the command
		// entirely.
		if (gap != null) {
			String hex = "";
			if (gap < 10) {
				hex = "0" + gap;
			} else {
				hex = gap + "";
			}
			transfer = new PacketBuilder(80, 192, 10,
					PosPacketUtil.hexToBytes("1B1B33" + hex));
			device.send(transfer);
			receive = device.receiveReply(15);
			if (receive != null) {
				if (receive.byteAt(1) == 0x10) {
					finishPrint();
					return FAILED;
				}
			}
		}
		for (String template : templates) {
			byte[] write = null;
			try {
				// Lines are encoded as GBK, the same encoding wrapLine measures with. If GBK is
				// unsupported, power is shut down before the RuntimeException escapes.
				byte[] config = template.getBytes("gbk");
				write = new byte[config.length + 1];
				// Each text packet starts with byte 0x1D, followed by the line's bytes, so the
				// array is one byte longer than the encoded line.
				write[0] = 0x1D;
				System.arraycopy(config, 0, write, 1, config.length);
			} catch (UnsupportedEncodingException e) {
				finishPrint();
				e.printStackTrace();
				throw new RuntimeException(e);
			}
			transfer = new PacketBuilder(80, 192, 10, write);
			device.send(transfer);
			receive = device.receiveReply(15);
			if (receive != null) {
				if (receive.byteAt(1) == 0x10) {
					finishPrint();
					return FAILED;
				}
			}
		}

		transfer = new PacketBuilder(80, 192, 10,
				PosPacketUtil.hexToBytes("1B1B6410"));
		device.send(transfer);
		receive = device.receiveReply(15);
		if (receive != null) {
			if (receive.byteAt(1) == 0x10) {
				finishPrint();
				return FAILED;
			}
		}

		transfer = new PacketBuilder(80, 192, 10,
				PosPacketUtil.hexToBytes("1B54"));
		device.send(transfer);
		receive = device.receiveReply(15);
		if (receive != null) {
			if (receive.byteAt(1) == 0x10) {
				finishPrint();
				return FAILED;
			}
		}

		// finish print
		finishPrint();

		return SUCCESS;
	}

	/**
	 * 重置打印机
	 *
	 * @return true表示成功
	 */
	private boolean resetPrinter() {
		// The printer is powered on, its rail is disabled and enabled again, and the method then
		// waits 200 ms, so each reset takes about 1000 ms counting the 500 ms and 300 ms pauses
		// inside the helpers. It always returns true.
		PowerSwitchedUartLink conf = PowerSwitchedUartLink.getInstance();
		conf.powerOn();
		disablePower();
		enablePower();
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return true;

	}

	private int disablePower() {
		int printType = PrinterController.printerType;
		// The file path is chosen from printerType on every call, so changing the static field
		// affects the next power switch.
		String printer = (printType == 1 || printType == 0) ? "/sys/power/vbat_acc":"/sys/power/printer";
		try {
			// A failed write is silently ignored, and the method still waits and returns 0.
			FileWriter fileWriter = new FileWriter(printer);
			BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
			bufferedWriter.write("disable");
			bufferedWriter.close();
		} catch (IOException e) {
		}
		try {
			// This 500 ms pause gives the rail time to drop before anything else runs.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return 0;
	}

	private int enablePower() {
		int printType = PrinterController.printerType;
		String printer = (printType == 1 || printType == 0) ? "/sys/power/vbat_acc":"/sys/power/printer";		
		try {
			FileWriter fileWriter = new FileWriter(printer);
			BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
			bufferedWriter.write("enable");
			bufferedWriter.close();
		} catch (IOException e) {
		}
		try {
			// This 300 ms pause follows power-up and comes before resetPrinter's own 200 ms wait.
			Thread.sleep(300);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Order matters: the power rail is cut, then the link is closed, and the link's powerOff is
	 * called only while enabled is true.
	 */
	private void finishPrint() {
		disablePower();
		device = PowerSwitchedUartLink.getInstance();
		device.close();
		if (isEnabled()) {
			PowerSwitchedUartLink.getInstance().powerOff();
		}
	}

	/**
	 * Powers off without closing the link and without checking enabled.
	 */
	public void release() {
		disablePower();
		PowerSwitchedUartLink.getInstance().powerOff();
	}

	/**
	 * Reads the asset one byte at a time until read returns -1. Any exception is printed, and
	 * whatever bytes were read so far are returned, possibly none.
	 */
	private byte[] readAsset(String media) {

		// read asset
		ByteArrayBuffer byteBuffer = new ByteArrayBuffer(0);
		try {
			ContextWrapper contextWrapper = new ContextWrapper(null);
			AssetManager manager = contextWrapper.getAssets();
			InputStream inputStream = manager.open(media);
			int b = inputStream.read();
			while (b != -1) {
				byteBuffer.append((byte) b);
				b = inputStream.read();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return byteBuffer.toByteArray();
	}

	/**
	 * Wraps the text with formatLines and returns printData's FAILED or SUCCESS code.
	 */
	public int printText(String text, Integer gap) {
		String templateLines = formatLines(text);
		return printData(templateLines, gap);
	}

	public void printBitmap(byte[] bitmap) {
		printReceiptTemplate(bitmap);
	}

	/**
	 * The transfer and receive arguments are overwritten at once, so their incoming values have no
	 * effect. Replies are read but never checked.
	 */
	private void sendBitmapData(PacketBuilder transfer, ResponseReader receive,
			byte[] bitmap) {

		ReaderTransport device = PowerSwitchedUartLink.getInstance();
		transfer = new PacketBuilder(80, 192, 10,
				PosPacketUtil.hexToBytes("1B1D2F1AA500"));
		device.send(transfer);
		receive = device.receiveReply(15);

		// send data
		for (int i = 0; i < 165; i++) {
			byte[] data = new byte[27];
			data[0] = 0x1D;
			System.arraycopy(bitmap, 26 * i, data, 1, 26);

			transfer = new PacketBuilder(80, 192, 10, data);
			device.send(transfer);
			receive = device.receiveReply(15);
		}
	}

	/**
	 * The flag only takes effect at the next finishPrint.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Each input line is wrapped separately and followed by "\n", so every line of the result,
	 * including the last, ends with a newline.
	 */
	public static String formatLines(String text) {
		String results = "";
		String lines[] = text.split("\\n");
		for (String line : lines) {
			results += wrapLine(line) + "\n";
		}
		return results;
	}

	// template with bitmap
	private void printReceiptTemplate(byte[] bitmap) {
		PacketBuilder transfer;
		ResponseReader receive;

		// Each reply is stored in receive but never examined, so unlike printData this path never
		// aborts early and reports no result.
		resetPrinter();
		PowerSwitchedUartLink device = PowerSwitchedUartLink.getInstance();
		device.open();

		transfer = new PacketBuilder(80, 192, 10,
				PosPacketUtil.hexToBytes("1B53"));
		device.send(transfer);
		receive = device.receiveReply(15);

		transfer = new PacketBuilder(80, 192, 10,
				PosPacketUtil.hexToBytes("1B1B4D01"));
		device.send(transfer);
		receive = device.receiveReply(15);

		SdkLog.debug("打印机16点阵：：1B1B4D01");
		transfer = new PacketBuilder(80, 192, 10,
				PosPacketUtil.hexToBytes("1B1B6100"));
		device.send(transfer);
		receive = device.receiveReply(15);
		transfer = new PacketBuilder(80, 192, 10,
				PosPacketUtil
						.hexToBytes("1D2A2A2A2A2AB4F2D3A1BBFAB2E2CAD4B3CCD0F2BFAACABC2A2A2A2A2A0A0D"));
		device.send(transfer);
		receive = device.receiveReply(15);
		transfer = new PacketBuilder(80, 192, 10,
				PosPacketUtil.hexToBytes("1D6162636465663A213F0D0A"));
		device.send(transfer);
		receive = device.receiveReply(15);
		transfer = new PacketBuilder(80, 192, 10,
				PosPacketUtil.hexToBytes("1D41424344454647484D0D0A"));
		device.send(transfer);
		receive = device.receiveReply(15);
		transfer = new PacketBuilder(80, 192, 10,
				PosPacketUtil.hexToBytes("1D313233343536373839300D0A"));
		device.send(transfer);
		receive = device.receiveReply(15);

		transfer = new PacketBuilder(80, 192, 10,
				PosPacketUtil.hexToBytes("1B1B2D01"));
		device.send(transfer);
		receive = device.receiveReply(15);

		transfer = new PacketBuilder(80, 192, 10,
				PosPacketUtil.hexToBytes("1DCEC4D7D6BCD3CFC2BBADCFDF0A0D"));
		device.send(transfer);
		receive = device.receiveReply(15);

		transfer = new PacketBuilder(80, 192, 10,
				PosPacketUtil.hexToBytes("1B1B2D00"));
		device.send(transfer);
		receive = device.receiveReply(15);

		transfer = new PacketBuilder(80, 192, 10,
				PosPacketUtil.hexToBytes("1B1B2108"));
		device.send(transfer);
		receive = device.receiveReply(15);

		transfer = new PacketBuilder(80, 192, 10,
				PosPacketUtil.hexToBytes("1DBCD3B4D6D7D6CCE50A0D"));
		device.send(transfer);
		receive = device.receiveReply(15);

		transfer = new PacketBuilder(80, 192, 10,
				PosPacketUtil.hexToBytes("1B1B2100"));
		device.send(transfer);
		receive = device.receiveReply(15);

		transfer = new PacketBuilder(80, 192, 10,
				PosPacketUtil.hexToBytes("1B1D2101"));
		device.send(transfer);
		receive = device.receiveReply(15);

		transfer = new PacketBuilder(80, 192, 10,
				PosPacketUtil.hexToBytes("1DB1B6B8DFD7D6CCE50A0D"));
		device.send(transfer);
		receive = device.receiveReply(15);

		transfer = new PacketBuilder(80, 192, 10,
				PosPacketUtil.hexToBytes("1B1D2100"));
		device.send(transfer);
		receive = device.receiveReply(15);

		transfer = new PacketBuilder(80, 192, 10,
				PosPacketUtil.hexToBytes("1B1D2111"));
		device.send(transfer);
		receive = device.receiveReply(15);

		transfer = new PacketBuilder(80, 192, 10,
				PosPacketUtil.hexToBytes("1DB1B6B8DFB1B6BFEDD7D6CCE50A0D"));
		device.send(transfer);
		receive = device.receiveReply(15);

		transfer = new PacketBuilder(80, 192, 10,
				PosPacketUtil.hexToBytes("1B1D2100"));
		device.send(transfer);
		receive = device.receiveReply(15);

		transfer = new PacketBuilder(80, 192, 10,
				PosPacketUtil.hexToBytes("1B1D4201"));
		device.send(transfer);
		receive = device.receiveReply(15);

		transfer = new PacketBuilder(80, 192, 10,
				PosPacketUtil.hexToBytes("1DB7B4C9ABD0A7B9FBD7D6CCE50A0D"));
		device.send(transfer);
		receive = device.receiveReply(15);

		transfer = new PacketBuilder(80, 192, 10,
				PosPacketUtil.hexToBytes("1B1D4200"));
		device.send(transfer);
		receive = device.receiveReply(15);

		// The bitmap goes between the fixed header commands and the closing ones, using the same
		// open link.
		sendBitmapData(transfer, receive, bitmap);

		transfer = new PacketBuilder(80, 192, 10,
				PosPacketUtil.hexToBytes("1B1B4000"));
		device.send(transfer);
		receive = device.receiveReply(15);

		transfer = new PacketBuilder(80, 192, 10,
				PosPacketUtil.hexToBytes("1B1B6100"));
		device.send(transfer);
		receive = device.receiveReply(15);

		// The same fixed packet is sent 15 times.
		for (int i = 0; i < 15; i++) {
			transfer = new PacketBuilder(80, 192, 10,
					PosPacketUtil
							.hexToBytes("1DD2BBD2BBD2BBD2BBD2BBD2BBD2BBD2BBD2BBD2BBD2BBD2BBD2BBD2BBD2BBD2BB"));
			device.send(transfer);
			receive = device.receiveReply(15);
		}

		transfer = new PacketBuilder(80, 192, 10,
				PosPacketUtil
						.hexToBytes("1D2A2A2A2A2AB4F2D3A1BBFAB2E2CAD4B3CCD0F2BDE1CAF82A2A2A2A2A0A0D"));
		device.send(transfer);
		receive = device.receiveReply(15);

		transfer = new PacketBuilder(80, 192, 10,
				PosPacketUtil.hexToBytes("1B1B6410"));
		device.send(transfer);
		receive = device.receiveReply(15);

		transfer = new PacketBuilder(80, 192, 10,
				PosPacketUtil.hexToBytes("1B54"));
		device.send(transfer);
		receive = device.receiveReply(15);

		finishPrint();
	}

	// wraps a line so that no printed line exceeds 32 GBK bytes
	public static String wrapLine(String content) {
		String wrapped = "";
		String append = "";
		int size = 0;

		// Steps one UTF-16 char at a time, so each character's size is its own GBK byte count; for
		// example, ASCII counts as 1 and common Chinese characters as 2.
		for (int i = 0; i < content.length(); i++) {
			append = content.substring(i, i + 1);
			byte[] buffer = new byte[0];
			try {
				buffer = append.getBytes("gbk");
			} catch (UnsupportedEncodingException e) {
			}
			// With 31 bytes on the line, a 2-byte character would make 33, so a newline goes
			// before it and the count restarts at 2. An empty input returns "".
			if (size + buffer.length <= 32) {
				wrapped += append;
				size += buffer.length;
			} else {
				wrapped += "\n" + append;
				size = buffer.length;
			}
		}

		return wrapped;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
