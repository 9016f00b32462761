package com.newland.emv.jni.type;

/**
 * Stand-in for a data structure of the terminal's native EMV kernel (JNI, on the device only);
 * the fields the callers use, sized as the EMV data elements they hold.
 */
public class rf_transdata {
    public long nAmount;
    public long nAmountOther;
    public byte[] usDate = new byte[3];
    public byte[] usKernelId = new byte[1];
}
