package com.newland.mtype.module.common.emv;

/**
 * What an EMV transaction step reports. Standard EMV tags; the step result is DF75 (the first commit reads it as df75Rslt) and its error code DF76 (a choice: the code does not name it).
 */
public class EmvTransInfo extends AbstractEmvPackage {

	@EmvTagDefined(tag = 0x5A)
	private String cardNo;

	@EmvTagDefined(tag = 0x5F24)
	private String cardExpirationDate;

	@EmvTagDefined(tag = 0x5F34)
	private String cardSequenceNumber;

	@EmvTagDefined(tag = 0x9F1E)
	private String interface_device_serial_number;

	@EmvTagDefined(tag = 0x57)
	private byte[] track_2_eqv_data;

	@EmvTagDefined(tag = 0xDF75)
	private Integer executeRslt;

	@EmvTagDefined(tag = 0xDF76)
	private Integer errorcode;

	@EmvTagDefined(tag = 0x9F79)
	private String pbocCardFunds;

	@EmvTagDefined(tag = 0x9F5D)
	private String qpbocCardFunds;


	public String getCardNo() {
		return cardNo;
	}

	public String getCardExpirationDate() {
		return cardExpirationDate;
	}

	public String getCardSequenceNumber() {
		return cardSequenceNumber;
	}

	public String getInterface_device_serial_number() {
		return interface_device_serial_number;
	}

	public byte[] getTrack_2_eqv_data() {
		return track_2_eqv_data;
	}

	public Integer getExecuteRslt() {
		return executeRslt;
	}

	public Integer getErrorcode() {
		return errorcode;
	}

	public String getPbocCardFunds() {
		return pbocCardFunds;
	}

	public String getQpbocCardFunds() {
		return qpbocCardFunds;
	}

}
