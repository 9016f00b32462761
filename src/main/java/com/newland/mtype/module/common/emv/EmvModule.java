/*
 * Declares the EMV module operations: loading and clearing AIDs and CA public keys, setting
 * terminal and PIN parameters, and running transactions or handing out controllers for them. Every
 * method is a default that throws UnsupportedOperationException with its own name as the message.
 * An implementation therefore overrides only the operations it supports, and a caller reaching any
 * other one gets that exception at run time rather than a compile error. Controllers come back
 * bound to the listener passed in, so each transaction reports to the listener given when its
 * controller was obtained.
 */
package com.newland.mtype.module.common.emv;

import android.content.Context;
import com.newland.me.emv3.EmvTransParams;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.emv.level2.EmvExtCardReaderListener;
import java.util.List;
import java.util.Set;

/**
 * The EMV module: parameters (AID, CA public keys, terminal) and transactions.
 */
public interface EmvModule {

	/**
	 * Takes an Android Context, so an implementation has access to the application's resources and
	 * services.
	 */
	default void initEmvModule(Context ctx) {
		throw new UnsupportedOperationException("initEmvModule");
	}

	/**
	 * The tag is a plain int, such as 0x9F1E, and the value is raw bytes; the boolean reports
	 * whether the value was accepted.
	 */
	default boolean setEmvData(int tag, byte[] data) {
		throw new UnsupportedOperationException("setEmvData");
	}

	default byte[] getEmvData(int tag) {
		throw new UnsupportedOperationException("getEmvData");
	}

	default byte[] getICCdata(int tag) {
		throw new UnsupportedOperationException("getICCdata");
	}

	/**
	 * Both this method and getEmvTransController take a listener and return a controller; neither
	 * default says whether they return the same object.
	 */
	default EmvTransController createTransController(EmvControllerListener controllerListener) {
		throw new UnsupportedOperationException("createTransController");
	}

	/**
	 * Takes several tags at once and returns the result as one String, not as a byte array per
	 * tag.
	 */
	default String fetchEmvData(int[] tags) {
		throw new UnsupportedOperationException("fetchEmvData");
	}

	/**
	 * A CA public key is addressed by the RID together with the key index under it, the same pair
	 * that deleteCAPublicKey takes.
	 */
	default CAPublicKey fetchSpecifiedCAPublicKey(byte[] rid, int index) {
		throw new UnsupportedOperationException("fetchSpecifiedCAPublicKey");
	}

	default ModuleType getStandardModuleType() {
		throw new UnsupportedOperationException("getStandardModuleType");
	}

	default String getExModuleType() {
		throw new UnsupportedOperationException("getExModuleType");
	}

	default boolean isStandardModule() {
		throw new UnsupportedOperationException("isStandardModule");
	}

	default String getDescription() {
		throw new UnsupportedOperationException("getDescription");
	}

	default boolean addAID(AIDConfig aid) {
		throw new UnsupportedOperationException("addAID");
	}

	/**
	 * The raw-bytes counterpart of addAID: the AID comes as a byte array instead of an AIDConfig.
	 */
	default boolean addAIDWithDataSource(byte[] aid) {
		throw new UnsupportedOperationException("addAIDWithDataSource");
	}

	default boolean addCAPublicKey(byte[] rid, CAPublicKey key) {
		throw new UnsupportedOperationException("addCAPublicKey");
	}

	/**
	 * The raw-bytes counterpart of addCAPublicKey: no separate RID is passed.
	 */
	default boolean addCAPublicKeyWithDataSource(byte[] capk) {
		throw new UnsupportedOperationException("addCAPublicKeyWithDataSource");
	}

	default boolean clearAllAID() {
		throw new UnsupportedOperationException("clearAllAID");
	}

	default boolean clearAllCAPublicKey() {
		throw new UnsupportedOperationException("clearAllCAPublicKey");
	}

	/**
	 * Removes every key stored under the RID, whereas deleteCAPublicKey removes a single RID and
	 * index pair.
	 */
	default boolean clearCAPublicKeyByRid(byte[] rid) {
		throw new UnsupportedOperationException("clearCAPublicKeyByRid");
	}

	default boolean deleteAID(byte[] aid) {
		throw new UnsupportedOperationException("deleteAID");
	}

	default boolean deleteCAPublicKey(byte[] rid, int index2) {
		throw new UnsupportedOperationException("deleteCAPublicKey");
	}

	default List<CAPublicKey> fetchAllCAPublicKey() {
		throw new UnsupportedOperationException("fetchAllCAPublicKey");
	}

	default List<AIDConfig> fetchAllAID() {
		throw new UnsupportedOperationException("fetchAllAID");
	}

	default AIDConfig fetchSpecifiedAID(byte[] aid) {
		throw new UnsupportedOperationException("fetchSpecifiedAID");
	}

	default List<EcTransLog> fetchEcLog() {
		throw new UnsupportedOperationException("fetchEcLog");
	}

	default List<PbocTransLog> fetchPbocLog() {
		throw new UnsupportedOperationException("fetchPbocLog");
	}

	default EmvCardInfo getAccountInfo() {
		throw new UnsupportedOperationException("getAccountInfo");
	}

	default EmvTransController getEmvTransController(EmvControllerListener emvControllerListener) {
		throw new UnsupportedOperationException("getEmvTransController");
	}

	default EmvTransController getEmvQueryController(EmvControllerListener emvControllerListener) {
		throw new UnsupportedOperationException("getEmvQueryController");
	}

	/**
	 * Unlike the other controller getters, this one takes an interface selector and a listener
	 * meant for an external card reader.
	 */
	default EmvTransController getEmvExtController(int interfaceSelect, EmvExtCardReaderListener extEmvControllerListener) {
		throw new UnsupportedOperationException("getEmvExtController");
	}

	default boolean setTrmnlParams(TerminalConfig config) {
		throw new UnsupportedOperationException("setTrmnlParams");
	}

	default void setWorkingMode(EmvWorkingMode workingMode) {
		throw new UnsupportedOperationException("setWorkingMode");
	}

	default EmvTagRef getSystemSupportTagRef(int tag) {
		throw new UnsupportedOperationException("getSystemSupportTagRef");
	}

	default OnlinePinConfig getOnlinePinConfig() {
		throw new UnsupportedOperationException("getOnlinePinConfig");
	}

	/**
	 * The set names the tags to read; it is a Set, so a tag requested twice is requested once.
	 */
	default EmvCardInfo fetchCardInfo(Set<Integer> tags) {
		throw new UnsupportedOperationException("fetchCardInfo");
	}

	/**
	 * Takes an EmvTransInfo and also returns an EmvTransInfo, as runSecondIssuance and
	 * fetchTransferInfo do.
	 */
	default EmvTransInfo runTransaction(EmvTransParams transParams, EmvTransInfo transInfo) {
		throw new UnsupportedOperationException("runTransaction");
	}

	default EmvTransInfo runSecondIssuance(SecondIssuanceRequest request, EmvTransInfo transInfo) {
		throw new UnsupportedOperationException("runSecondIssuance");
	}

	default EmvTransInfo fetchTransferInfo(Set<Integer> tags, EmvTransInfo transInfo) {
		throw new UnsupportedOperationException("fetchTransferInfo");
	}

	default void setEmvEnabled(boolean enabled) {
		throw new UnsupportedOperationException("setEmvEnabled");
	}

	default void setOnlinePinConfig(OnlinePinConfig config) {
		throw new UnsupportedOperationException("setOnlinePinConfig");
	}

	default void setPBOCEncryConfig(PBOCEncryConfig config) {
		throw new UnsupportedOperationException("setPBOCEncryConfig");
	}

	default byte getMuitiAppSelectFlag() {
		throw new UnsupportedOperationException("getMuitiAppSelectFlag");
	}

	default void setMuitiAppSelectFlag(byte selectFlag) {
		throw new UnsupportedOperationException("setMuitiAppSelectFlag");
	}

	/**
	 * This overload narrows the account info to the tags in the set; the overload without
	 * arguments takes no tags.
	 */
	default EmvCardInfo getAccountInfo(Set<Integer> set) {
		throw new UnsupportedOperationException("getAccountInfo");
	}

	default void setCustomParams(byte[] cusParams) {
		throw new UnsupportedOperationException("setCustomParams");
	}

	default byte[] getCustomParams() {
		throw new UnsupportedOperationException("getCustomParams");
	}

	default void setEmvTerminalType(byte[] termialTYpe) {
		throw new UnsupportedOperationException("setEmvTerminalType");
	}

	default byte[] getEmvTerminalType() {
		throw new UnsupportedOperationException("getEmvTerminalType");
	}
}
