/*
 * Splits tag-length-value data by tag for the reader service. b only stores a record. c parses
 * whatever array it is given and never reads that stored record.
 */
package com.dspread.xnpos;

import java.util.Hashtable;

import unnamed.PosPacketUtil;

/**
 * Splits a reader's ICC record, a list of one-byte-tag TLVs: the reader's own C-tags (C0..CF) go
 * to "tagC", all other TLVs, as hex, to "iccData".
 */
public class s {
    public QPOSService service;
    private byte[] record = new byte[0];

    public s(QPOSService service) {
        this.service = service;
    }

    public void b(byte[] data) {
        record = data;
    }

    public Hashtable<String, String> c(byte[] data) {
        StringBuilder tagC = new StringBuilder();
        StringBuilder icc = new StringBuilder();
        int i = 0;
        while (i + 1 < data.length) {
            // Example: bytes C1 02 AA BB 5A 01 11 put the hex of C1 02 AA BB in tagC and 5A 01 11
            // in iccData. A length that runs past the end is cut at the array's end, and a lone
            // trailing tag byte is dropped because the loop needs both a tag and a length.
            int len = data[i + 1] & 0xFF;
            int end = Math.min(data.length, i + 2 + len);
            byte[] tlv = new byte[end - i];
            System.arraycopy(data, i, tlv, 0, tlv.length);
            ((data[i] & 0xF0) == 0xC0 ? tagC : icc).append(PosPacketUtil.bytesToHex(tlv));
            i = end;
        }
        Hashtable<String, String> result = new Hashtable<String, String>();
        result.put("tagC", tagC.toString());
        result.put("iccData", icc.toString());
        return result;
    }
}
