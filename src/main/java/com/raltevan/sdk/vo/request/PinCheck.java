/*
 * Holds a card number and a service code. Either one is left out of the JSON when null, and
 * unknown properties are skipped when reading.
 */
package com.raltevan.sdk.vo.request;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Card data for the server to tell whether a PIN is needed.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class PinCheck implements Serializable {

	public static final long serialVersionUID = 1L;

	public String pan;
	/**
	 * Any string is accepted; nothing here checks its length or digits.
	 */
	public String serviceCode;

	public String getPan() {
		return pan;
	}

	public void setPan(String pan) {
		this.pan = pan;
	}

	public String getServiceCode() {
		return serviceCode;
	}

	public void setServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;
	}
}
