/*
 * A one-field AbstractEmvPackage whose setter stores the caller's array without copying it. If
 * plainTags is never set, it stays null.
 */
package com.newland.mpos.payswiff.me.model.emv;

import com.newland.mtype.module.common.emv.AbstractEmvPackage;
import com.newland.mtype.module.common.emv.EmvTagDefined;

/**
 * The data set an encrypted transaction request sends: the list of tags to return in plain, under
 * the same tag as in PbocTransContext (DF68).
 */
public class EmvTransactionRecord extends AbstractEmvPackage {

	@EmvTagDefined(tag = 0xDF68)
	private byte[] plainTags;

	public void setPlainTags(byte[] plainTags) {
		this.plainTags = plainTags;
	}
}
