/*
 * tagFields finds the EmvTagDefined fields of a class and its superclasses. pack runs each
 * non-null field through toBytes into a TLVPackage. unpack parses the bytes with TLVPackage, takes
 * the tag order from tagsOf over the raw bytes, and converts each value with fromBytes. unpackList
 * cuts a prefixed run into items and passes each to unpack. No state lasts between calls.
 */
package com.newland.mtypex.module.common.emv;

import com.newland.mtype.module.common.emv.AIDConfig;
import com.newland.mtype.module.common.emv.AbstractEmvPackage;
import com.newland.mtype.module.common.emv.CAPublicKey;
import com.newland.mtype.module.common.emv.EmvCardInfo;
import com.newland.mtype.module.common.emv.EmvTagDefined;
import com.newland.mtype.module.common.emv.EmvTagRef;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtype.module.common.emv.TerminalConfig;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.ISOUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Packs the fields of an EMV data set marked {@link EmvTagDefined} into TLV and back.
 * <p>
 * Value forms: byte[] as is; a String is a numeric or hex string, two digits a byte (odd counts
 * get a leading 0); int, Integer, byte and boolean take one byte; a Date is yyyyMMdd in BCD.
 * Null fields are left out.
 * <p>
 * A list (fetch all AIDs, all keys) is a run of data sets, each after its length in the number of
 * bytes the caller names: 1 for AIDs, 2 for CA keys, whose modulus alone can pass 255 bytes.
 */
public class EmvPackager {

	/**
	 * getSupportTagMapping scans these in order; a tag that a later class repeats replaces the
	 * earlier entry.
	 */
	private static final Class<?>[] KNOWN = { AIDConfig.class, CAPublicKey.class, EmvTransInfo.class, EmvCardInfo.class,
			TerminalConfig.class, SecondIssuanceRequest.class };

	/**
	 * data must be non-null; a value that toBytes cannot form stops the whole pack with
	 * IllegalArgumentException.
	 */
	public byte[] pack(Object data) {
		TLVPackage tlv = new TLVPackage();
		try {
			for (Field f : tagFields(data.getClass())) {
				Object v = f.get(data);
				if (v != null) {
					tlv.append(f.getAnnotation(EmvTagDefined.class).tag(), toBytes(v));
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return tlv.pack();
	}

	/**
	 * A given target is filled in place, so fields whose tags are absent keep their values; with
	 * null, the no-arg constructor, even a private one, makes a new instance.
	 */
	public <T> T unpack(byte[] data, Class<T> type, T target) {
		try {
			if (target == null) {
				Constructor<T> c = type.getDeclaredConstructor();
				c.setAccessible(true);
				target = c.newInstance();
			}
			TLVPackage tlv = new TLVPackage();
			tlv.unpack(data);
			List<Field> fields = tagFields(type);
			Map<Integer, Field> byTag = new HashMap<Integer, Field>();
			for (Field f : fields) {
				byTag.put(f.getAnnotation(EmvTagDefined.class).tag(), f);
			}
			// Fields are set in wire order, and a repeated tag is handled once per occurrence.
			for (Integer tag : tagsOf(data)) {
				byte[] v = tlv.getValue(tag);
				Field f = byTag.get(tag);
				// Unmatched tags are kept through setExternal only for an AbstractEmvPackage;
				// otherwise they are dropped.
				if (f != null) {
					f.set(target, fromBytes(v, f.getType()));
				} else if (target instanceof AbstractEmvPackage) {
					((AbstractEmvPackage) target).setExternal(tag, v);
				}
			}
			return target;
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalArgumentException("cannot unpack " + type.getName(), e);
		}
	}

	/**
	 * With lengthBytes 2, a prefix read as 5, then five bytes, then a prefix read as 3 and three
	 * bytes, gives two items; null data gives none.
	 */
	public <T> List<T> unpackList(byte[] data, Class<T> type, int lengthBytes) {
		List<T> list = new ArrayList<T>();
		int i = 0;
		// A tail shorter than lengthBytes is ignored; a length that runs past the end makes
		// arraycopy throw.
		while (data != null && i + lengthBytes <= data.length) {
			int len = ISOUtils.unPackIntFromBytes(data, i, lengthBytes, true);
			i += lengthBytes;
			byte[] item = new byte[len];
			System.arraycopy(data, i, item, 0, len);
			i += len;
			list.add(unpack(item, type, null));
		}
		return list;
	}

	public Map<Integer, EmvTagRef> getSupportTagMapping() {
		Map<Integer, EmvTagRef> map = new HashMap<Integer, EmvTagRef>();
		for (Class<?> c : KNOWN) {
			for (Field f : tagFields(c)) {
				int tag = f.getAnnotation(EmvTagDefined.class).tag();
				map.put(tag, new EmvTagRef(tag, f.getName(), f.getType()));
			}
		}
		return map;
	}

	/**
	 * Reads the tag and length headers and skips each value whole, so tags nested in a constructed
	 * value are not listed.
	 */
	private static List<Integer> tagsOf(byte[] data) {
		List<Integer> tags = new ArrayList<Integer>();
		int i = 0;
		while (i < data.length) {
			int tag = data[i++] & 0xFF;
			// Low five bits all set means more tag bytes follow, appended while each has its top
			// bit set: 9F 02 gives 0x9F02.
			if ((tag & 0x1F) == 0x1F) {
				int b;
				do {
					b = data[i++] & 0xFF;
					tag = (tag << 8) | b;
				} while ((b & 0x80) != 0);
			}
			int len = data[i++] & 0xFF;
			// A length byte up to 0x80 is the length itself; above it, the low seven bits count
			// the length bytes that follow.
			if (len > 0x80) {
				int n = len & 0x7F;
				len = ISOUtils.unPackIntFromBytes(data, i, n, true);
				i += n;
			}
			i += len;
			tags.add(tag);
		}
		return tags;
	}

	/**
	 * Subclass fields come first; setAccessible lets private fields be read and set.
	 */
	private static List<Field> tagFields(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getAnnotation(EmvTagDefined.class) != null) {
					f.setAccessible(true);
					fields.add(f);
				}
			}
		}
		return fields;
	}

	private static byte[] toBytes(Object v) {
		if (v instanceof byte[]) {
			return (byte[]) v;
		} else if (v instanceof String) {
			return ISOUtils.hex2byte((String) v);
		} else if (v instanceof Number) {
			// Only the low eight bits survive: 300 packs as 0x2C.
			return new byte[] { ((Number) v).byteValue() };
		} else if (v instanceof Boolean) {
			return new byte[] { (byte) (((Boolean) v) ? 1 : 0) };
		} else if (v instanceof Date) {
			Calendar c = Calendar.getInstance();
			c.setTime((Date) v);
			return ISOUtils.str2bcd(String.format("%04d%02d%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
					c.get(Calendar.DAY_OF_MONTH)), true);
		}
		throw new IllegalArgumentException("no TLV form for " + v.getClass());
	}

	private static Object fromBytes(byte[] b, Class<?> t) {
		if (t == byte[].class) {
			return b;
		} else if (t == String.class) {
			return ISOUtils.hexString(b);
		} else if (t == int.class || t == Integer.class) {
			// Only the last byte counts, read unsigned: 01 2C reads as 44, and an empty value
			// gives 0.
			return b.length == 0 ? 0 : b[b.length - 1] & 0xFF;
		} else if (t == byte.class || t == Byte.class) {
			return b.length == 0 ? (byte) 0 : b[b.length - 1];
		} else if (t == boolean.class || t == Boolean.class) {
			return b.length > 0 && b[b.length - 1] != 0;
		} else if (t == Date.class) {
			// Takes yyyyMMdd from the first eight hex digits; clear() zeroes the time fields.
			String s = ISOUtils.hexString(b);
			Calendar c = Calendar.getInstance();
			c.clear();
			c.set(Integer.parseInt(s.substring(0, 4)), Integer.parseInt(s.substring(4, 6)) - 1,
					Integer.parseInt(s.substring(6, 8)));
			return c.getTime();
		}
		throw new IllegalArgumentException("no TLV form for " + t);
	}
}
