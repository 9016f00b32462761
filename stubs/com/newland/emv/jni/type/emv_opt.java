package com.newland.emv.jni.type;

/**
 * Stand-in for a data structure of the terminal's native EMV kernel (JNI, on the device only);
 * the fields the callers use, sized as the EMV data elements they hold.
 */
public class emv_opt {
    public byte _seq_to;
    public byte _trans_type;
    public byte _request_amt;
    public byte _force_online_enable;
    public byte _account_type_enable;
    public int _online_result;
    public byte[] _auth_resp_code = new byte[2];
    public byte[] _field55 = new byte[0];
    public int _field55_len;
}
