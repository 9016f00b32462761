package com.newland.emv.jni.type;

/**
 * Stand-in for a data structure of the terminal's native EMV kernel (JNI, on the device only);
 * the fields the callers use, sized as the EMV data elements they hold.
 */
public class capk {
    public byte[] _rid = new byte[5];
    public byte _index;
    public byte[] _expired_date = new byte[4];
    public byte _hash_algorithm;
    public byte _pk_algorithm;
    public byte[] _hashvalue = new byte[20];
    public byte pk_mod_len;
    public byte[] pk_modulus = new byte[248];
    public byte[] pk_exponent = new byte[3];

    public byte[] getRid() {
        return _rid;
    }
}
