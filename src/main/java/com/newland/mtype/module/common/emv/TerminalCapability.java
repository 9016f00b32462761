/*
 * Names the bit index of each terminal capability in tag 9F33. EMV defines 9F33 as three bytes,
 * which matches the argument 3 passed to the base class. The indexes have gaps, at 3-7, 13-14 and
 * 19, where no constant is defined.
 */
package com.newland.mtype.module.common.emv;

/**
 * Terminal capabilities (tag 9F33), bits as EMV defines them.
 */
public class TerminalCapability extends AbstractBitSetting {

	public static final int TC_Manual_Key_Entry = 0;
	public static final int TC_Magnetic_Stripe = 1;
	public static final int TC_IC_With_Contacts = 2;
	/**
	 * The indexes jump from 2 to 8 here, skipping 3 to 7.
	 */
	public static final int TC_Plaintext_PIN = 8;
	public static final int TC_Enciphered_PIN_Online = 9;
	public static final int TC_Signature_Paper = 10;
	public static final int TC_Enciphered_PIN_Offline = 11;
	public static final int TC_No_CVM_Required = 12;
	public static final int TC_Cardholder_Cert = 15;
	/**
	 * 16 to 18 run in a row, then 19 is skipped before TC_CDA at 20.
	 */
	public static final int TC_SDA = 16;
	public static final int TC_DDA = 17;
	public static final int TC_Card_Capture = 18;
	public static final int TC_CDA = 20;

	public TerminalCapability() {
		super(3);
	}
}
