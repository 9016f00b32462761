/*
 * Encodes commands from several families and decodes their replies, checking the exact bytes.
 * frameCode gives the two-byte command code and frameData the payload. decodeResponse reads a
 * reply into the response type that belongs to the given command. Fields go out and are read back
 * in the order of their index, which is not the order of their declaration. Fields with the same
 * index keep declaration order. Variable fields carry a two-byte BCD length in front, and enums
 * with no code table use their ordinal. The last test covers input that does not fit, each refused
 * with IllegalArgumentException.
 */
package com.newland.mtypex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.newland.me.emv.AidOperation;
import com.newland.me.emv.CapkOperation;
import com.newland.me.file.DiskSpaceRequest;
import com.newland.me.file.OpenFileRequest;
import com.newland.me.pin.PinBlockRequest;
import com.newland.me.protocol.device.BatteryStatus;
import com.newland.me.protocol.device.GetDeviceDate;
import com.newland.me.protocol.device.SetDeviceDate;
import com.newland.me.swipe.storage.RecordQueryRequest;
import com.newland.me.swipe.storage.RecordWriteRequest;
import com.newland.mtype.BatteryChargeStatus;
import com.newland.mtype.DeviceUsbStatus;
import com.newland.mtype.module.common.emv.AIDConfig;
import com.newland.mtype.module.common.emv.CAPublicKey;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.KeyManageType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.printer.FontSettingScope;
import com.newland.mtype.module.common.printer.FontType;
import com.newland.mtype.module.common.printer.LiteralType;
import com.newland.mtype.module.common.printer.PrintContext;
import com.newland.mtype.module.common.printer.PrintMacCheckType;
import com.newland.mtype.module.common.printer.PrinterResult;
import com.newland.mtype.module.common.printer.PrinterStatus;
import com.newland.mtype.module.common.storage.StorageResult;
import com.newland.mtype.util.ISOUtils;
import com.newland.printer.FontSettingCommand;
import com.newland.printer.MacCommand;
import com.newland.printer.StatusCommand;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;

/**
 * Commands of each family through the annotation engine: the bytes they go out as and the
 * responses their replies read into.
 */
public class PacketCodecTest {

	private static byte[] hex(String s) {
		// Spaces only group the bytes for reading; they are removed before conversion.
		return ISOUtils.hex2byte(s.replace(" ", ""));
	}

	private static <T> T reply(Object command, String data) {
		byte[] b = hex(data);
		@SuppressWarnings("unchecked")
		T r = (T) PacketCodec.decodeResponse(command, b, 0, b.length);
		return r;
	}

	@Test
	public void systemDateAndBatteryStatus() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(2024, Calendar.JANUARY, 31, 23, 59, 59);
		SetDeviceDate set = new SetDeviceDate(c.getTime());
		assertArrayEquals(hex("1D 04"), PacketCodec.frameCode(set));
		// The date goes out as 14 ASCII digits, year first down to the seconds.
		assertArrayEquals("20240131235959".getBytes(), PacketCodec.frameData(set));

		// The reply is the same 14 digits in hex-coded ASCII, which decode back to the date that
		// was set.
		GetDeviceDate.GetDeviceDateResponse date = reply(new GetDeviceDate(), "3230323430313331323335393539");
		assertEquals(c.getTime(), date.getDeviceDate());

		BatteryStatus.BatteryStatusResponse battery = reply(new BatteryStatus(), "00 50 01 00");
		// The first two bytes stay raw; the next two are the ordinals of the charge status (1) and
		// the USB status (0).
		assertArrayEquals(hex("00 50"), battery.getElectricBattery());
		assertEquals(BatteryChargeStatus.values()[1], battery.getChargeStatus());
		assertEquals(DeviceUsbStatus.values()[0], battery.getUsbStatus());
	}

	@Test
	public void fileOpenAndDiskSpaceWithTiedIndexes() {
		OpenFileRequest open = new OpenFileRequest("ab", 1);
		assertArrayEquals(hex("C1 01"), PacketCodec.frameCode(open));
		// variable name: 2-byte BCD length first; the fixed mode byte after it
		assertArrayEquals(hex("00 02 61 62 01"), PacketCodec.frameData(open));
		OpenFileRequest.OpenFileResponse handle = reply(open, "05");
		// One byte, read as an unsigned value: 05 gives 5.
		assertEquals(5, handle.getHandle());

		// both counters have index 0: the one declared first is read first; 8 bytes into an int
		DiskSpaceRequest.DiskSpaceResponse space = reply(new DiskSpaceRequest(),
				"00 00 00 00 00 00 10 00  00 00 00 00 00 00 02 00");
		assertEquals(4096, space.getUnusedSpace());
		assertEquals(512, space.getUsedSpace());
		// The total is not in the reply; it is the sum of the two 8-byte big-endian counters,
		// 0x1000 + 0x0200 = 4096 + 512 = 4608.
		assertEquals(4608, space.getTotalSpace());
	}

	@Test
	public void recordStorageWriteAndQueryWithIndexGap() {
		RecordWriteRequest write = new RecordWriteRequest("pay", new byte[] { 0x11, 0x22 });
		assertArrayEquals(hex("C1 03"), PacketCodec.frameCode(write));
		// Each of the two variable fields has its own BCD length: 00 03 before "pay" and 00 02
		// before the two content bytes.
		assertArrayEquals(hex("00 03 70 61 79  00 02 11 22"), PacketCodec.frameData(write));
		RecordWriteRequest.StorageResponse written = reply(write, "01");
		// Reply byte 01 selects the constant with ordinal 1.
		assertEquals(StorageResult.values()[1], written.getResult());

		RecordQueryRequest query = new RecordQueryRequest("pay", 7, "k", null);
		// The 7 goes out as a 4-byte big-endian number; the null last argument goes out as a
		// length of 00 00 with no bytes.
		assertArrayEquals(hex("00 03 70 61 79  00 00 00 07  00 01 6B  00 00"), PacketCodec.frameData(query));
		// the only reply field has index 4
		RecordQueryRequest.RecordQueryResponse found = reply(query, "00 03 AA BB CC");
		assertArrayEquals(hex("AA BB CC"), found.getContent());
	}

	@Test
	public void printerMacCommandPadsMacDataOnTheRight() {
		PrintContext ctx = new PrintContext(PrintMacCheckType.MAC_X99, new WorkingKey(3, hex("AA BB")), hex("11 22 33 44"));
		MacCommand print = new MacCommand(MacCommand.PRINT_TYPE_Z, ctx, "AB".getBytes());
		assertArrayEquals(hex("1B 50"), PacketCodec.frameCode(print));
		// index 2 (key index) is declared after index 3 (key) but goes before it
		assertArrayEquals(hex("5A 00 03  00 02 AA BB  11 22 33 44 00 00 00 00  00 02 41 42"),
				PacketCodec.frameData(print));

		// The result code is two ASCII characters: 30 30 maps to SUCCESS and 33 35 to
		// GENERAL_ERROR.
		assertEquals(PrinterResult.SUCCESS, ((MacCommand.MacResponse) reply(print, "3030")).getPrintResult());
		assertEquals(PrinterResult.GENERAL_ERROR, ((MacCommand.MacResponse) reply(print, "3335")).getPrintResult());

		MacCommand plain = new MacCommand(MacCommand.PRINT_TYPE_Z, PrintContext.defaultContext(), new byte[0]);
		// With the default context the payload shows FF, a zero byte, an empty key (00 00), eight
		// FF bytes in the MAC data field and an empty body (00 00).
		assertArrayEquals(hex("5A FF 00  00 00  FF FF FF FF FF FF FF FF  00 00"), PacketCodec.frameData(plain));
	}

	@Test
	public void pinBlockGoesInsideTheTradeEnvelope() {
		PinBlockRequest pin = new PinBlockRequest(new WorkingKey(2), KeyManageType.MKSK, AccountInputType.USE_ACCOUNT,
				"6222", hex("01 02 03 04"));
		// the 1D 08 envelope carries the PIN command's own code and payload
		assertArrayEquals(hex("1D 08"), PacketCodec.frameCode(pin));
		// The payload starts with the inner code 1A 19, followed by the PIN command's own fields;
		// "6222" goes out as ASCII with a BCD length of 00 04.
		assertArrayEquals(hex("1A 19  02 00 00  00 04 36 32 32 32  00 00  00 04 01 02 03 04"),
				PacketCodec.frameData(pin));

		PinBlockRequest.PinBlockResponse r = reply(pin,
				"00  11 22 33 44 55 66 77 88  FF FF 01 02 03 04 05 06 07 08");
		assertArrayEquals(hex("00"), r.getReadcardstatus());
		assertArrayEquals(hex("11 22 33 44 55 66 77 88"), r.getPinblock());
		// The reply is split by fixed widths: 1 status byte, 8 PIN-block bytes, and the remaining
		// 10 bytes as the KSN.
		assertArrayEquals(hex("FF FF 01 02 03 04 05 06 07 08"), r.getKsn());
	}

	@Test
	public void emvAidAndCapkAsTlv() {
		AIDConfig aid = AidOperation.newAidConfig();
		aid.setAid(hex("A000000333010101"));
		aid.setAppSelectIndicator(0);
		AidOperation add = AidOperation.createAdd(aid);
		assertArrayEquals(hex("1C 02"), PacketCodec.frameCode(add));
		// 00 15 is a BCD count of 15 TLV bytes: 11 for the 9F06 element (2 tag, 1 length, 8 value)
		// and 4 for DF01.
		assertArrayEquals(hex("02  00 15  9F06 08 A000000333010101  DF01 01 00"), PacketCodec.frameData(add));

		// fetch all: each AID after a one-byte length
		AidOperation.AidOperationResponse all = reply(AidOperation.createFetchAll(),
				"00 16  0F 9F06 08 A000000333010101 DF01 01 00");
		// The outer BCD length 00 16 covers the one-byte entry length 0F plus the 15 TLV bytes
		// that follow it.
		List<AIDConfig> aids = all.unpackAidList();
		assertEquals(1, aids.size());
		assertArrayEquals(hex("A000000333010101"), aids.get(0).getAid());
		assertEquals(Integer.valueOf(0), aids.get(0).getAppSelectIndicator());

		// fetch all keys: each key after a two-byte length
		CapkOperation.CapkOperationResponse keys = reply(CapkOperation.createFetchAll(),
				"00 19  00 08 9F06 05 A000000333  00 07 9F22 01 80 DF07 00");
		List<CAPublicKey> list = keys.unpackCapkList();
		// 00 19 is 19 bytes: two entries of 2+8 and 2+7 bytes. The first entry has no 9F22, so its
		// index is null, and the zero-length DF07 in the second entry is accepted.
		assertEquals(2, list.size());
		assertArrayEquals(hex("A000000333"), list.get(0).getRid());
		assertNull(list.get(0).getIndex());
		assertEquals(Integer.valueOf(0x80), list.get(1).getIndex());
	}

	@Test
	public void emptyEnumTablesUseTheOrdinal() {
		FontSettingCommand font = new FontSettingCommand(LiteralType.WESTERN, FontSettingScope.WIDTH, FontType.NORMAL);
		// Each of the three enums goes out as its ordinal in one byte.
		assertArrayEquals(hex("01 00 00"), PacketCodec.frameData(font));
		// Reply byte 00 maps back by ordinal.
		assertEquals(PrinterStatus.NORMAL, ((StatusCommand.StatusResponse) reply(new StatusCommand(), "00")).getPrinterStatus());
	}

	@Test
	public void valuesThatDoNotFitAreRefused() {
		// a fixed field longer than its width
		PrintContext ctx = new PrintContext(PrintMacCheckType.MAC_X99, new WorkingKey(1), new byte[9]);
		// The 9-byte MAC data does not fit the 8-byte fixed field, so encoding throws instead of
		// cutting it short.
		assertRefused(new MacCommand(MacCommand.PRINT_TYPE_Z, ctx, new byte[0]));
		// a variable field over its maximum
		assertRefused(new RecordWriteRequest("pay", new byte[1025]));
		// a code no constant has
		try {
			// No constant has the code 39 39, so decoding throws instead of returning null.
			reply(new MacCommand(MacCommand.PRINT_TYPE_Z, PrintContext.defaultContext(), new byte[0]), "3939");
			fail();
		} catch (IllegalArgumentException expected) {
		}
		// a reply shorter than a fixed field
		try {
			// Four bytes cannot fill the first 8-byte counter.
			reply(new DiskSpaceRequest(), "00 00 00 00");
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	private static void assertRefused(Object command) {
		try {
			// Only encoding the payload is checked, not the command code.
			PacketCodec.frameData(command);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}
