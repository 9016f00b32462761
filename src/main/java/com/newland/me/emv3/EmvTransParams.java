/*
 * Holds the parameters for starting an EMV transaction. Fields marked with an EMV tag are the ones
 * the AbstractEmvPackage base can map to tagged data. The boolean flags, the result code and the
 * native emv_opt, ep_opt and rf_transdata option objects carry no tag and are kept as plain fields
 * with accessors.
 */
package com.newland.me.emv3;

import com.newland.emv.jni.type.emv_opt;
import com.newland.emv.jni.type.ep_opt;
import com.newland.emv.jni.type.rf_transdata;
import com.newland.mtype.module.common.emv.AbstractEmvPackage;
import com.newland.mtype.module.common.emv.EmvTagDefined;

/**
 * @summary 该类用于开始交易.
 */
public class EmvTransParams extends AbstractEmvPackage {


	/**
	 * FLAG_NO and FLAG_YES share the values of FLAG_OFF and FLAG_ON, so the pairs are
	 * interchangeable in the int fields.
	 */
	public static final int FLAG_OFF = 0;
	public static final int FLAG_ON = 1;
	public static final int FLAG_NO = 0;
	public static final int FLAG_YES = 1;

    /**
     * @summary 交易类型
     */
    @EmvTagDefined(tag = 0x9c)
    public int transType;

    /**
     * @summary  授权金额
     */
    @EmvTagDefined(tag = 0x9f02)
    public String amountAuthorized;

    @EmvTagDefined(tag = 0x9f03)
    public String amountOther;

    /**
     * Raw bytes stored as given; setPinConfig and getPinConfig hand over the same array, not a
     * copy.
     */
    @EmvTagDefined(tag = 0xDF74)
    public byte[] pinConfig;
    
    /**
     * @summary 是否强制联机
     */
    public boolean forceOnline;
    
    /**
     * @summary 是否跳过所有cvm处理
     */
    public boolean skipCvm;    
    
    /**
     * @summary 是否使用非接
     */
    public boolean ctlsAllowed;
    
    @EmvTagDefined(tag = 0xDF73)
    public int cvmResult;
    
    public String getAmountAuthorized() {
        return amountAuthorized;
    }

    public void setTransType(int transType) {
        this.transType = transType;
    }

    public void setEmvOpt(emv_opt emvOpt) {
        this.emvOpt = emvOpt;
    }

    public void setEpOpt(ep_opt epOpt) {
        this.epOpt = epOpt;
    }

    public void setRfTransData(rf_transdata rfTransData) {
        this.rfTransData = rfTransData;
    }


    public void setAmountAuthorized(String amountAuthorized) {
        this.amountAuthorized = amountAuthorized;
    }

    
    /**
     * Set as a raw byte array and kept by reference, like pinConfig.
     */
    @EmvTagDefined(tag = 0xDF35)
    public byte[] requestedTags;

    public void setEnabled(boolean enabled) {
    	// Stored as an int so it can be carried under its tag: true becomes FLAG_ON (1) and false
    	// becomes FLAG_OFF (0).
    	this.enabled = enabled?1:0;
    }

    public void setPinConfig(byte[] pinConfig) {
        this.pinConfig = pinConfig;
    }

    @EmvTagDefined(tag = 0xDF70)
    public int ctlsStatus = 0;
    
    @EmvTagDefined(tag = 0xDF71)
	public int transStep;
    
    @EmvTagDefined(tag = 0xDF7C)
    public int transOption;
    
    /**
     * Defaults to FLAG_ON, so a new instance reads as enabled until setEnabled(false) is called.
     */
    @EmvTagDefined(tag = 0xDF72)
    public int enabled = FLAG_ON;
    
    
    
    public String getAmountOther() {
        return amountOther;
    }

    public void setCtlsStatus(int ctlsStatus) {
        this.ctlsStatus = ctlsStatus;
    }

    public void setAmountOther(String amountOther) {
        this.amountOther = amountOther;
    }
    
    public void setForceOnline(boolean forceOnline) {
        this.forceOnline = forceOnline;
    }
    public void setRequestedTags(byte[] requestedTags) {
        this.requestedTags = requestedTags;
    }

    public int getTransType() {
        return transType;
    }

    public void setTransStep(int transStep) {
        this.transStep = transStep;
    }

    public void setSkipCvm(boolean skipCvm) {
        this.skipCvm = skipCvm;
    }

    public int getCtlsStatus() {
        return ctlsStatus;
    }

    public void setCvmResult(int cvmResult) {
        this.cvmResult = cvmResult;
    }

	/**
	 * Plain boolean with no tag, like forceOnline, skipCvm and ctlsAllowed.
	 */
	public boolean fallback;
    public void setFallback(boolean fallback) {
        this.fallback = fallback;
    }

    public int getTransStep() {
        return transStep;
    }

    public void setTransOption(int transOption) {
        this.transOption = transOption;
    }

    public void setCtlsAllowed(boolean ctlsAllowed) {
        this.ctlsAllowed = ctlsAllowed;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public boolean isEnabled() {
    	// Only exactly FLAG_ON counts as enabled: a value such as 2 written straight to the public
    	// field reads as disabled.
    	return this.enabled == FLAG_ON;
    }

    public int getCvmResult() {
        return cvmResult;
    }

    public byte[] getPinConfig() {
        return pinConfig;
    }

    public byte[] getRequestedTags() {
        return requestedTags;
    }

    public int getTransOption()
    {
        return transOption;
    }

    public boolean isForceOnline() {
        return forceOnline;
    }

    public boolean isSkipCvm() {
        return skipCvm;
    }

    /**
     * Has no tag annotation, unlike transStep and cvmResult.
     */
    public int resultCode;


    /**
     * Native option structures held by reference; the setters store the given objects without
     * copying.
     */
    public ep_opt epOpt;
    
    public rf_transdata rfTransData;

    public emv_opt emvOpt;

    public int getResultCode() {
        return resultCode;
    }

    public ep_opt getEpOpt() {
        return epOpt;
    }

    public rf_transdata getRfTransData() {
        return rfTransData;
    }

    public emv_opt getEmvOpt() {
        return emvOpt;
    }

    public boolean isFallback() {
        return fallback;
    }

    public boolean isCtlsAllowed() {
        return ctlsAllowed;
    }
}
