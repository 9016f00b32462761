/*
 * Every field is optional and any field left null is dropped from the JSON, so whichever group the
 * caller does not fill, swipe or chip, is absent from the request.
 */
package com.raltevan.sdk.vo.request;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * What the reader read from the card, sent inside a {@link Transaction}: the swipe's masked PAN,
 * encrypted track 2 and its KSN, or the chip's encrypted ICC data and the updated ICC data after
 * the card's second answer.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class CardData implements Serializable {

	public static final long serialVersionUID = 1L;

	public String maskedPan;
	public String encTrack2;
	public String ksn;
	/**
	 * Jackson writes byte arrays as Base64 strings and reads them back from Base64.
	 */
	public byte[] encICCData;
	public byte[] encUpdatedIccData;

	public String getMaskedPan() {
		return maskedPan;
	}

	public void setMaskedPan(String maskedPan) {
		this.maskedPan = maskedPan;
	}

	public String getEncTrack2() {
		return encTrack2;
	}

	public void setEncTrack2(String encTrack2) {
		this.encTrack2 = encTrack2;
	}

	public String getKsn() {
		return ksn;
	}

	public void setKsn(String ksn) {
		this.ksn = ksn;
	}

	/**
	 * Returns the held array itself, so changes the caller makes to it show in this object.
	 */
	public byte[] getEncICCData() {
		return encICCData;
	}

	public void setEncICCData(byte[] encICCData) {
		this.encICCData = encICCData;
	}

	public byte[] getEncUpdatedIccData() {
		return encUpdatedIccData;
	}

	public void setEncUpdatedIccData(byte[] encUpdatedIccData) {
		this.encUpdatedIccData = encUpdatedIccData;
	}
}
