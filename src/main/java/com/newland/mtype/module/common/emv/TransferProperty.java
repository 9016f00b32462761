/*
 * Names the bit index of each flag in tag 9F66, indexes 0 to 6. The argument 4 matches the
 * four-byte length that the contactless specifications give 9F66.
 */
package com.newland.mtype.module.common.emv;

/**
 * Terminal transaction qualifiers (tag 9F66), bits as the contactless specifications define them.
 */
public class TransferProperty extends AbstractBitSetting {

	public static final int EMV_PROP_MSD = 0;
	public static final int EMV_PROP_PBOCCLSS = 1;
	public static final int EMV_PROP_QPBOC = 2;
	public static final int EMV_PROP_PBOC = 3;
	public static final int EMV_PROP_OFFLINE_ONLY = 4;
	public static final int EMV_PROP_ONLINEPIN = 5;
	public static final int EMV_PROP_SIGNATURE = 6;

	public TransferProperty() {
		super(4);
	}
}
