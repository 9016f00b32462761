/*
 * Names the bit index of each kernel option for the inherited AbstractBitSetting, which the
 * constructor creates with the argument 7. The indexes run from 0 to 41 without gaps, and options
 * sharing a prefix occupy one contiguous block: AS 0-5, CP 6-12, CV 13-17, DA 18-21, MISC 22-26,
 * TAA 27-34 and TRM 35-41. Because each option's position is its index, inserting a constant in
 * the middle would shift every later option. A new option therefore belongs at the end, at 42.
 */
package com.newland.mtype.module.common.emv;

/**
 * The kernel options (implementation conformance statement): one bit per option, in this order.
 */
public class ICS extends AbstractBitSetting {

	/**
	 * The AS block starts at index 0 and ends at 5.
	 */
	public static final int AS_Support_PSE = 0;
	public static final int AS_Support_CardHolder_Confirm = 1;
	public static final int AS_Support_Preferred_Order = 2;
	public static final int AS_Support_Partial_AID = 3;
	public static final int AS_Support_Multi_Language = 4;
	public static final int AS_Support_Common_Charset = 5;
	/**
	 * The CP block follows directly, from 6 to 12.
	 */
	public static final int CP_Support_Advices = 6;
	public static final int CP_Support_Batch_Data_Capture = 7;
	public static final int CP_Support_Default_TDOL = 8;
	public static final int CP_Support_Force_Accept = 9;
	public static final int CP_Support_Force_Online = 10;
	public static final int CP_Support_Issuer_VoiceRef = 11;
	public static final int CP_Support_Online_Data_capture = 12;
	/**
	 * The CV block covers 13 to 17.
	 */
	public static final int CV_Support_Amounts_before_CVM = 13;
	public static final int CV_Support_Bypass_ALL_PIN = 14;
	public static final int CV_Support_Bypass_PIN = 15;
	public static final int CV_Support_Fail_CVM = 16;
	public static final int CV_Support_PIN_Try_Counter = 17;
	/**
	 * The DA block covers 18 to 21.
	 */
	public static final int DA_Support_CAPKLoad_Fail_Action = 18;
	public static final int DA_Support_CAPK_Checksum = 19;
	public static final int DA_Support_Default_DDOL = 20;
	public static final int DA_Support_IPKC_Revoc_Check = 21;
	/**
	 * The MISC block covers 22 to 26.
	 */
	public static final int MISC_MISC_PP_Support_MagAppVer = 22;
	public static final int MISC_PP_Support_Default_UDOL = 23;
	public static final int MISC_Support_Account_Select = 24;
	public static final int MISC_Support_ISDL_Greater_than_128 = 25;
	public static final int MISC_Support_Internal_Date_Mana = 26;
	/**
	 * The TAA block covers 27 to 34.
	 */
	public static final int TAA_Support_CDAFail_Detected = 27;
	public static final int TAA_Support_CDA_Alawys_in_2TC = 28;
	public static final int TAA_Support_CDA_Always_in_ARQC = 29;
	public static final int TAA_Support_DAC_OnlineFail = 30;
	public static final int TAA_Support_DAC_after_1GenAC = 31;
	public static final int TAA_Support_DAC_before_1GenAC = 32;
	public static final int TAA_Support_Skip_DAC_OnlineFail = 33;
	public static final int TAA_Support_TAC = 34;
	/**
	 * The TRM block covers 35 to 41; 41 is the highest index defined.
	 */
	public static final int TRM_Support_AIPBased = 35;
	public static final int TRM_Support_ExceptionFile = 36;
	public static final int TRM_Support_FloorLimit = 37;
	public static final int TRM_Support_RandomSelect = 38;
	public static final int TRM_Support_TransLog = 39;
	public static final int TRM_Support_VelocityCheck = 40;
	public static final int TRM_Use_EMV_LogPolicy = 41;

	/**
	 * Always passes 7 to the base class; the indexes above must stay within the range it sets up.
	 */
	public ICS() {
		super(7);
	}
}
