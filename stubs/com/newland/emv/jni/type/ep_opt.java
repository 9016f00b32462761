package com.newland.emv.jni.type;

/**
 * Stand-in for a data structure of the terminal's native EMV kernel (JNI, on the device only);
 * the fields the callers use, sized as the EMV data elements they hold.
 */
public class ep_opt {
    public byte emSeqStart;
    public byte emSeqTo;
    public byte ucCardNo;
    public byte ucTransType;
    public byte nRequestAmt;
    public byte nForceOnlineEnable;
    public byte _OP_status;
    public byte _OP_start;
    public byte _OP_cvm;
    public byte _OP_ui_request_on_outcome_present;
    public byte _OP_data_record_present;
    public byte _OP_discretionary_data_present;
    public byte _OP_receipt;
    public byte _OP_alternate_interface_preference;
    public byte _OP_field_off_request;
    public byte _OP_online_response_data;
    public byte _UI_message_id;
    public byte _UI_status;
    public byte[] _UI_hold_time = new byte[3];
    public byte _UI_language_len;
    public byte[] _UI_language_preference = new byte[8];
    public byte _UI_value_qualifier;
    public byte[] _UI_value = new byte[6];
    public byte[] _UI_currency_code = new byte[2];
}
