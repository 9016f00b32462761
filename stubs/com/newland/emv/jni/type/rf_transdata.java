package com.newland.emv.jni.type;

/**
 * Stand-in for a data structure of the terminal's native EMV kernel (JNI, on the device only);
 * here it is only carried along.
 */
public class rf_transdata {
}
