/*
 * Keeps tag-value pairs in insertion order and converts them to and from BER-TLV bytes; unpack
 * adds into the same map that append fills, and pack emits every entry in that order.
 */
package com.newland.mtype.tlv;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * BER-TLV list (EMV tags of one to three bytes, short and long length forms), in append order.
 */
public class TLVPackage {

	private final Map<Integer, byte[]> values = new LinkedHashMap<Integer, byte[]>();

	public void append(int tag, byte[] value) {
		// Appending a tag that is already present replaces its value but keeps its first position.
		values.put(tag, value);
	}

	public void append(int tag, String value) {
		try {
			values.put(tag, value.getBytes("GBK"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public byte[] getValue(int tag) {
		return values.get(tag);
	}

	public byte[] pack() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<Integer, byte[]> e : values.entrySet()) {
			int tag = e.getKey();
			// Tag bytes go out high to low, skipping empty leading bytes: 0x9F02 writes 9F 02, and
			// 0x5A writes 5A.
			if ((tag & 0xFF0000) != 0) {
				out.write(tag >> 16);
			}
			if ((tag & 0xFFFF00) != 0) {
				out.write(tag >> 8);
			}
			out.write(tag);
			int len = e.getValue().length;
			// Length forms: 6 bytes give 06, 200 give 81 C8, and 300 give 82 01 2C.
			if (len > 0xFF) {
				out.write(0x82);
				out.write(len >> 8);
			} else if (len > 0x7F) {
				out.write(0x81);
			}
			out.write(len);
			out.write(e.getValue(), 0, len);
		}
		return out.toByteArray();
	}

	public void unpack(byte[] data) {
		int i = 0;
		while (i < data.length) {
			int tag = data[i++] & 0xFF;
			// When the low five bits are all set, more tag bytes follow until one has bit 7 clear,
			// so 9F 02 reads as tag 0x9F02.
			if ((tag & 0x1F) == 0x1F) {
				int b;
				do {
					b = data[i++] & 0xFF;
					tag = (tag << 8) | b;
				} while ((b & 0x80) != 0);
			}
			int len = data[i++] & 0xFF;
			if (len > 0x80) {
				int n = len & 0x7F;
				len = 0;
				for (int k = 0; k < n; k++) {
					len = (len << 8) | (data[i++] & 0xFF);
				}
			}
			byte[] v = new byte[len];
			System.arraycopy(data, i, v, 0, len);
			i += len;
			values.put(tag, v);
		}
	}
}
