/*
 * Holds the device, merchant, user, version and server-time fields shared by requests and
 * responses as one serializable JSON object. The Jackson 1.x annotations make reading skip unknown
 * properties, and make writing leave out fields whose value is null. The primitive fields (userId,
 * merchantId, serverTime and the two booleans) can never be null, so they are always written, as 0
 * or false when unset. Each accessor only reads or writes its field.
 */
package com.raltevan.sdk.vo.request;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * ignoreUnknown lets a payload carrying extra properties deserialize without failing. NON_NULL
 * applies only to object references such as Strings.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
public class BaseVOG3 implements Serializable{

	/**
	 * Java serialization compares this value when reading stored or transferred instances, so
	 * changing it breaks compatibility with instances written earlier.
	 */
	public static final long serialVersionUID = 7072106534536910728L;
	public String terminalId;
	/**
	 * As a long, an unset userId is written as 0 rather than left out.
	 */
	public long userId;
	public String token;
	public long merchantId;
	public String deviceName;
	public String merchantName;
	public String deviceSerialNumber;
	public String osName;
	public String appVersion;
	public String status;
	public String currentVersion;
	/**
	 * The isXxx getters expose these booleans as the properties updateAvailable and
	 * upgradeRequired; when unset they default to false.
	 */
	public boolean updateAvailable;
	public boolean upgradeRequired;
	public String upgradeVersion;
	public long serverTime;
	

	public long getServerTime() {
		return serverTime;
	}

	public void setServerTime(long serverTime) {
		this.serverTime = serverTime;
	}

	public String getCurrentVersion() {
		return currentVersion;
	}

	public void setCurrentVersion(String currentVersion) {
		this.currentVersion = currentVersion;
	}

	public String getUpgradeVersion() {
		return upgradeVersion;
	}

	public void setUpgradeVersion(String upgradeVersion) {
		this.upgradeVersion = upgradeVersion;
	}

	public boolean isUpdateAvailable() {
		return updateAvailable;
	}

	public void setUpdateAvailable(boolean updateAvailable) {
		this.updateAvailable = updateAvailable;
	}

	public boolean isUpgradeRequired() {
		return upgradeRequired;
	}

	public void setUpgradeRequired(boolean upgradeRequired) {
		this.upgradeRequired = upgradeRequired;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getOsName() {
		return osName;
	}

	public void setOsName(String osName) {
		this.osName = osName;
	}

	public String getDeviceSerialNumber() {
		return deviceSerialNumber;
	}

	public void setDeviceSerialNumber(String deviceSerialNumber) {
		this.deviceSerialNumber = deviceSerialNumber;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getTerminalId() {
		return terminalId;
	}

	public void setTerminalId(String terminalId) {
		this.terminalId = terminalId;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public long getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(long merchantId) {
		this.merchantId = merchantId;
	}
}
