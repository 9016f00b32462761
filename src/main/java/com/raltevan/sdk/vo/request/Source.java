/*
 * Three strings that describe where a transaction comes from. A null one is left out of the JSON,
 * but an empty one, which DeviceInformation.getIPAddress returns when no address is found, is
 * written as "".
 */
package com.raltevan.sdk.vo.request;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Where a transaction comes from: the source, the device id and its IP address.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Source implements Serializable {

	public static final long serialVersionUID = 1L;

	/**
	 * Any string is accepted; nothing here checks it against a fixed set.
	 */
	public String txnSource;
	public String imeiMac;
	public String ipAddress;

	public String getTxnSource() {
		return txnSource;
	}

	public void setTxnSource(String txnSource) {
		this.txnSource = txnSource;
	}

	public String getImeiMac() {
		return imeiMac;
	}

	public void setImeiMac(String imeiMac) {
		this.imeiMac = imeiMac;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}
}
