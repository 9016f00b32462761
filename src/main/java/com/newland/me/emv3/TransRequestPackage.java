/*
 * Carries the fields of a QPBOC request, each bound by @EmvTagDefined to the EMV tag it is sent
 * under. The amount goes in 9F02 as a decimal string of minor units, the type in 9C, the option in
 * DF7C, the encoded list of tags to return in DF35, and the options bytes in 9F66.
 */
package com.newland.me.emv3;

import com.newland.mtype.module.common.emv.AbstractEmvPackage;
import com.newland.mtype.module.common.emv.EmvTagDefined;

public class TransRequestPackage extends AbstractEmvPackage {
	/**
	 * 交易金额
	 */
	@EmvTagDefined(tag = 0x9f02)
	public String amountAuthorized;

	/**
	 * 交易类型
	 */
	@EmvTagDefined(tag = 0x9c)
	public int transType;

	/**
	 * 交易参数
	 */
	@EmvTagDefined(tag = 0xdf7c)
	public int transOption;

	/**
	 * 请求传递的tlv数据集合。
	 */
	@EmvTagDefined(tag = 0xdf35)
	public byte[] requiredTags;

	/**
	 * QpbocModuleImpl2.prepareTrans fills this when quick transfer is enabled and leaves it null
	 * otherwise.
	 */
	@EmvTagDefined(tag = 0x9f66)
	public byte[] options;


	public String getAmountAuthorized() {
		return amountAuthorized;
	}

	public void setTransType(int transType) {
		this.transType = transType;
	}

	public void setAmountAuthorized(String amountAuthorized) {
		this.amountAuthorized = amountAuthorized;
	}

	public void setRequiredTags(byte[] requiredTags) {
		this.requiredTags = requiredTags;
	}

	public int getTransType() {
		return transType;
	}

	public void setTransOption(int transOption) {
		this.transOption = transOption;
	}

	public void setOptions(byte[] options) {
		this.options = options;
	}

	public byte[] getRequiredTags() {
		return requiredTags;
	}

	public int getTransOption() {
		return transOption;
	}

	public byte[] getOptions() {
		return options;
	}

}
