/*
 * Result of a card swipe: a result type plus, on success, the tracks, account, valid date, service
 * code, KSN and extra data. The one-argument constructor sets only the type and leaves every other
 * field null. Both full constructors set SUCCESS but fill different fields: the first sets the
 * encrypted second and third tracks, while the second sets the service code and picks between two
 * extra-data arguments.
 */
package com.newland.mtype.module.common.swiper;

import com.newland.mtype.ModuleType;

/**
 * The outcome of a card swipe: its result, the account and the track data (plain or encrypted).
 */
public class SwipResult {

	private final SwipResultType resultType;

	private byte[] firstTrackData;

	private byte[] secondTrackData;

	private byte[] thirdTrackData;

	private byte[] ksn;

	private byte[] extInfo;

	private Account account;

	private ModuleType readModel;

	private String validDate;

	private String serviceCode;

	private byte[] encryptedSecondTrack;

	private byte[] encryptedThirdTrack;

	/**
	 * Used for results that are not a success, and all getters except getRsltType then return
	 * null.
	 */
	public SwipResult(SwipResultType resultType) {
		this.resultType = resultType;
	}

	/**
	 * Leaves serviceCode null, and its arguments start with the second and third tracks, unlike
	 * the other constructor.
	 */
	public SwipResult(byte[] secondTrackData, byte[] thirdTrackData, byte[] firstTrackData, byte[] ksn, byte[] extInfo,
			ModuleType readModel, Account account, String validDate, byte[] encryptedSecondTrack,
			byte[] encryptedThirdTrack) {
		this(SwipResultType.SUCCESS);
		this.secondTrackData = secondTrackData;
		this.thirdTrackData = thirdTrackData;
		this.firstTrackData = firstTrackData;
		this.ksn = ksn;
		this.extInfo = extInfo;
		this.readModel = readModel;
		this.account = account;
		this.validDate = validDate;
		this.encryptedSecondTrack = encryptedSecondTrack;
		this.encryptedThirdTrack = encryptedThirdTrack;
	}

	/**
	 * Leaves both encrypted tracks null.
	 */
	public SwipResult(Account account, ModuleType readModel, byte[] firstTrackData, byte[] secondTrackData,
			byte[] thirdTrackData, byte[] extInfo, String validDate, String serviceCode, byte[] ksn, byte[] extData) {
		this(SwipResultType.SUCCESS);
		this.account = account;
		this.readModel = readModel;
		this.firstTrackData = firstTrackData;
		this.secondTrackData = secondTrackData;
		this.thirdTrackData = thirdTrackData;
		this.validDate = validDate;
		this.serviceCode = serviceCode;
		this.ksn = ksn;
		// extData wins when it is not null; for example, extInfo {1} with extData null keeps {1},
		// while extData {2} replaces it.
		this.extInfo = extData != null ? extData : extInfo;
	}

	public SwipResultType getRsltType() {
		return resultType;
	}

	public byte[] getFirstTrackData() {
		return firstTrackData;
	}

	public byte[] getSecondTrackData() {
		return secondTrackData;
	}

	public byte[] getThirdTrackData() {
		return thirdTrackData;
	}

	public byte[] getKsn() {
		return ksn;
	}

	public byte[] getExtInfo() {
		return extInfo;
	}

	public Account getAccount() {
		return account;
	}

	public ModuleType getReadModel() {
		return readModel;
	}

	public String getValidDate() {
		return validDate;
	}

	public String getServiceCode() {
		return serviceCode;
	}

	public byte[] getEncryptedSecondTrack() {
		return encryptedSecondTrack;
	}

	public byte[] getEncryptedThirdTrack() {
		return encryptedThirdTrack;
	}
}
