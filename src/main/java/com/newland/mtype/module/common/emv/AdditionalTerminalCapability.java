/*
 * Bit settings for tag 9F40 over five bytes. Each constant is a bit index for set or unset,
 * counted from b8 of byte 1. The value from toByteArray goes into
 * AIDConfig.setAdditionalTerminalCapabilities.
 */
package com.newland.mtype.module.common.emv;

/**
 * Additional terminal capabilities (tag 9F40), bits as EMV defines them.
 */
public class AdditionalTerminalCapability extends AbstractBitSetting {

	/**
	 * Indices 0 to 7 fill byte 1 from b8 down; ATC_Cash = 0 gives mask 0x80 on bytes[0].
	 */
	public static final int ATC_Cash = 0;
	public static final int ATC_Goods = 1;
	public static final int ATC_Services = 2;
	public static final int ATC_Cashback = 3;
	public static final int ATC_Inquiry = 4;
	public static final int ATC_Transfer = 5;
	public static final int ATC_Payment = 6;
	public static final int ATC_Administrative = 7;
	/**
	 * Index 8 is the first bit of byte 2: bytes[1] with mask 0x80.
	 */
	public static final int ATC_Cash_Deposit = 8;
	/**
	 * Byte 3 starts at index 16: ATC_Numeric_Keys sets bytes[2] with mask 0x80.
	 */
	public static final int ATC_Numeric_Keys = 16;
	public static final int ATC_Alphabetic_Special_Keys = 17;
	public static final int ATC_Command_Keys = 18;
	public static final int ATC_Function_Keys = 19;
	/**
	 * Byte 4 starts at index 24: ATC_Print_Attendant sets bytes[3] with mask 0x80.
	 */
	public static final int ATC_Print_Attendant = 24;
	public static final int ATC_Print_Cardholder = 25;
	public static final int ATC_Display_Attendant = 26;
	public static final int ATC_Display_Cardholder = 27;
	/**
	 * Code table numbers run backwards against the indices: table 10 is 30 (bytes[3], mask 0x02),
	 * and table 1 is 39 (bytes[4], mask 0x01), the last bit.
	 */
	public static final int ATC_Code_Table_10 = 30;
	public static final int ATC_Code_Table_9 = 31;
	public static final int ATC_Code_Table_8 = 32;
	public static final int ATC_Code_Table_7 = 33;
	public static final int ATC_Code_Table_6 = 34;
	public static final int ATC_Code_Table_5 = 35;
	public static final int ATC_Code_Table_4 = 36;
	public static final int ATC_Code_Table_3 = 37;
	public static final int ATC_Code_Table_2 = 38;
	public static final int ATC_Code_Table_1 = 39;

	public AdditionalTerminalCapability() {
		// Five bytes give bits 0 to 39, and the highest constant is 39.
		super(5);
	}
}
