/*
 * Formats and parses dates in the fixed 14-character yyyyMMddHHmmss pattern as ASCII, using the
 * default time zone and locale.
 */
package com.newland.trade.message.codec;

import com.newland.mtypex.serializer.Serializer;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A date as 14 ASCII digits, yyyyMMddHHmmss, the format of the 14-byte fields and the device's
 * text dates.
 */
public class DateSerializer implements Serializer {

	private static final String FORMAT = "yyyyMMddHHmmss";

	@Override
	public byte[] serialize(Object obj) throws Exception {
		// A new SimpleDateFormat is made on each call because that class keeps internal state and
		// is not thread-safe. The argument must be a Date, or the cast fails.
		return new SimpleDateFormat(FORMAT).format((Date) obj).getBytes("US-ASCII");
	}

	@Override
	public Object deserialize(byte[] data, int offset, int len) throws Exception {
		// Only len bytes from offset are read. Text that does not begin with a parsable date
		// throws ParseException.
		return new SimpleDateFormat(FORMAT).parse(new String(data, offset, len, "US-ASCII"));
	}
}
