/*
 * Card data from an EMV read, bound to TLV tags like the other data sets. The fields are set only
 * through constructors and have no setters.
 */
package com.newland.mtype.module.common.emv;

/**
 * The card data of an EMV read, under the same tags as {@link EmvTransInfo}.
 */
public class EmvCardInfo extends AbstractEmvPackage {

	@EmvTagDefined(tag = 0x5A)
	private String cardNo;

	@EmvTagDefined(tag = 0x9F1E)
	private String interfaceDeviceSerialNumber;

	@EmvTagDefined(tag = 0x5F34)
	private String cardSequenceNumber;

	@EmvTagDefined(tag = 0x5F24)
	private String cardExpirationDate;

	/**
	 * The two balance fields use tags 9F5D and 9F79 and are kept as Strings.
	 */
	@EmvTagDefined(tag = 0x9F5D)
	private String qpbocCardFunds;

	@EmvTagDefined(tag = 0x9F79)
	private String pbocCardFunds;

	/**
	 * The track fields carry no tag, so getRelativeTags leaves them out and only the full
	 * constructor fills them.
	 */
	private String track3;

	private String track2;

	/**
	 * The result and error code are boxed, so null means the device did not report them.
	 */
	@EmvTagDefined(tag = 0xDF75)
	private Integer executeRslt;

	@EmvTagDefined(tag = 0xDF76)
	private Integer errorcode;

	/**
	 * Leaves every field null; it is package-private.
	 */
	EmvCardInfo() {
	}

	/**
	 * The short form: the balances, tracks and result fields stay null.
	 */
	public EmvCardInfo(String cardNo, String interfaceDeviceSerialNumber, String cardSequenceNumber,
			String cardExpirationDate) {
		this.cardNo = cardNo;
		this.interfaceDeviceSerialNumber = interfaceDeviceSerialNumber;
		this.cardSequenceNumber = cardSequenceNumber;
		this.cardExpirationDate = cardExpirationDate;
	}

	public EmvCardInfo(String cardNo, String interfaceDeviceSerialNumber, String cardSequenceNumber,
			String cardExpirationDate, String qpbocCardFunds, String pbocCardFunds, String track3, String track2,
			Integer executeRslt, Integer errorcode) {
		// Chains to the four-field constructor, then fills the remaining six.
		this(cardNo, interfaceDeviceSerialNumber, cardSequenceNumber, cardExpirationDate);
		this.qpbocCardFunds = qpbocCardFunds;
		this.pbocCardFunds = pbocCardFunds;
		this.track3 = track3;
		this.track2 = track2;
		this.executeRslt = executeRslt;
		this.errorcode = errorcode;
	}

	public String getCardNo() {
		return cardNo;
	}

	public String getInterfaceDeviceSerialNumber() {
		return interfaceDeviceSerialNumber;
	}

	public String getCardSequenceNumber() {
		return cardSequenceNumber;
	}

	public String getCardExpirationDate() {
		return cardExpirationDate;
	}

	public String getQpbocCardFunds() {
		return qpbocCardFunds;
	}

	public String getPbocCardFunds() {
		return pbocCardFunds;
	}

	public String getTrack3() {
		return track3;
	}

	public String getTrack2() {
		return track2;
	}

	public Integer getExecuteRslt() {
		return executeRslt;
	}

	public Integer getErrorcode() {
		return errorcode;
	}
}
