/*
 * Unlike most request types here, it has no NON_NULL rule, so a key left unset is sent as a JSON
 * null. Unknown properties are skipped when reading.
 */
package com.raltevan.sdk.vo.request;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Account activation data: the merchant and partner keys the server checks.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Login implements Serializable {

	public static final long serialVersionUID = 1L;

	public String merchantApiKey;
	public String partnerApiKey;

	public String getMerchantApiKey() {
		return merchantApiKey;
	}

	public void setMerchantApiKey(String merchantApiKey) {
		this.merchantApiKey = merchantApiKey;
	}

	public String getPartnerApiKey() {
		return partnerApiKey;
	}

	public void setPartnerApiKey(String partnerApiKey) {
		this.partnerApiKey = partnerApiKey;
	}
}
