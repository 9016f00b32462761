/*
 * Wraps any payload with the session token and the user reference. A null token or payload is left
 * out of the JSON, while userRefNo is always written, as 0 when unset.
 */
package com.raltevan.sdk.vo.request;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Envelope of a request: the session token, the user reference number and the data.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Request implements Serializable {

	public static final long serialVersionUID = 1L;

	public String token;
	public long userRefNo;
	/**
	 * Written with its runtime type; read back into an Object, Jackson gives maps and lists, not
	 * SDK classes.
	 */
	public Object data;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public long getUserRefNo() {
		return userRefNo;
	}

	public void setUserRefNo(long userRefNo) {
		this.userRefNo = userRefNo;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
