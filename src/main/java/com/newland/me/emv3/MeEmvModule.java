/*
 * Implements the device's EMV module by turning each operation into a command object and running
 * it through execute or executeWithTimeout. Transactions, second issuance and tag reads wait up to
 * DEFAULT_TIMEOUT seconds and unpack the reply into EmvTransInfo or EmvCardInfo. AID, CA key and
 * terminal-parameter writes swallow exceptions and report success as a boolean; the fetch methods
 * let exceptions propagate. fetchPbocLog runs a full EMV flow with an internal listener that
 * collects log records from tag DF77 and signals completion through its lock and the fetching
 * flag.
 */
package com.newland.me.emv3;

import com.newland.me.emv.AidOperation;
import com.newland.me.emv.CapkOperation;
import com.newland.me.emv.SecondIssuance;
import com.newland.me.emv.TerminalConfigData;
import com.newland.me.emv.TransactionData;
import com.newland.me.emv.TransactionEnd;
import com.newland.me.emv.TransactionTags;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.ModuleType;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.mtype.module.common.emv.AIDConfig;
import com.newland.mtype.module.common.emv.AbstractEmvPackage;
import com.newland.mtype.module.common.emv.CAPublicKey;
import com.newland.mtype.module.common.emv.EcTransLog;
import com.newland.mtype.module.common.emv.EmvCardInfo;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.emv.EmvTagRef;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.EmvTransferException;
import com.newland.mtype.module.common.emv.EmvWorkingMode;
import com.newland.mtype.module.common.emv.OnlinePinConfig;
import com.newland.mtype.module.common.emv.PbocTransLog;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtype.module.common.emv.TerminalConfig;
import com.newland.mtype.module.common.emv.level2.EmvExtCardReaderListener;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.DeviceContext;
import com.newland.mtypex.module.common.emv.EmvPackager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * ME设备emv模块实现.
 */
public class MeEmvModule extends BaseEmvModule implements EmvModule {
	/**
	 * Shared tag packager. getSystemSupportTagRef reads its tag mapping.
	 */
	public static final EmvPackager PACKAGER = ISOUtils.newEmvPackager();

	/**
	 * Used as seconds for the transaction and tag-read commands. PbocLogListener.awaitFinish
	 * passes the same number to Object.wait, where it counts milliseconds.
	 */
	public static final int DEFAULT_TIMEOUT = 60;

	public DeviceLogger logger = DeviceLoggerFactory
			.getLogger(MeEmvModule.class);

	public MeEmvModule(DeviceContext deviceContext) {
		super(deviceContext);
	}

	@Override
	public EmvTransController createTransController(
			EmvControllerListener controllerListener) {
		// Controllers created here use the basic kernel types, whereas getEmvTransController uses
		// the legacy set.
		return new EmvTransControllerImpl(this.getOwner(), controllerListener,
				EmvKernelType.getBasicTypes());
	}

	/**
	 * Concatenates each tag's bytes from ISOUtils.intToBytes in the set's iteration order, with no
	 * separators or count. An empty set gives an empty array. A write failure becomes
	 * DeviceRTException with code -100.
	 */
	public static byte[] encodeTags(Set<Integer> tags) {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		for (Integer tag : tags) {
			byte[] tags_bytes = ISOUtils.intToBytes(tag, true);
			try {
				byteArrayOutputStream.write(tags_bytes);
			} catch (IOException e) {
				throw new DeviceRTException(-100,
						"init trans context required tag failed!");
			}
		}
		return byteArrayOutputStream.toByteArray();
	}

	/**
	 * Asks the device for the caller's tags plus every tag EmvCardInfo declares. The union drops
	 * duplicates, so a tag that is requested twice is encoded once. A null tags set throws
	 * NullPointerException from addAll.
	 */
	public EmvCardInfo fetchCardInfo(Set<Integer> tags) {
		Set<Integer> tagset = new HashSet<Integer>();
		tagset.addAll(tags);
		tagset.addAll(AbstractEmvPackage.getRelativeTags(EmvCardInfo.class));
		TransactionTags tt = new TransactionTags(encodeTags(tagset));
		TransactionTags.TransactionTagsResponse resp = (TransactionTags.TransactionTagsResponse) executeWithTimeout(
				tt, DEFAULT_TIMEOUT, TimeUnit.SECONDS);
		return resp.unpackCardInfo();
	}

	public EmvTransInfo runTransaction(EmvTransParams transParams,
			EmvTransInfo transInfo) {
		// The reply is unpacked into the caller's transInfo rather than into a new object. The
		// cast assumes TransactionData always answers with a TransactionDataResponse.
		EmvTransInfo result = ((TransactionData.TransactionDataResponse) executeWithTimeout(
				new TransactionData(transParams), DEFAULT_TIMEOUT,
				TimeUnit.SECONDS)).unpackTransInfo(transInfo);
		return result;
	}

	public EmvTransInfo runSecondIssuance(
			SecondIssuanceRequest secondIssuanceRequest,
			EmvTransInfo transInfo) {
		EmvTransInfo result = ((SecondIssuance.SecondIssuanceResponse) executeWithTimeout(
				new SecondIssuance(secondIssuanceRequest), DEFAULT_TIMEOUT,
				TimeUnit.SECONDS)).unpackTransInfo(transInfo);
		return result;
	}

	/**
	 * Same flow as fetchCardInfo, but it merges in the tags of EmvTransInfo and fills the given
	 * transInfo from the reply.
	 */
	public EmvTransInfo fetchTransferInfo(Set<Integer> tags,
			EmvTransInfo transInfo) {
		Set<Integer> tagset = new HashSet<Integer>();
		tagset.addAll(tags);
		tagset.addAll((new EmvTransInfo()).getRelativeTags());
		TransactionTags tt = new TransactionTags(encodeTags(tagset));
		TransactionTags.TransactionTagsResponse resp = (TransactionTags.TransactionTagsResponse) executeWithTimeout(
				tt, DEFAULT_TIMEOUT, TimeUnit.SECONDS);
		return resp.unpackTransInfo(transInfo);
	}

	@Override
	public ModuleType getStandardModuleType() {
		return ModuleType.COMMON_EMV;
	}

	@Override
	public String getExModuleType() {
		return null;
	}

	@Override
	public boolean isStandardModule() {
		return true;
	}

	@Override
	public EmvTagRef getSystemSupportTagRef(int tag) {
		return PACKAGER.getSupportTagMapping().get(tag);
	}

	@Override
	public EmvTransController getEmvTransController(
			EmvControllerListener emvControllerListener) {
		return new EmvTransControllerImpl(this.getOwner(),
				emvControllerListener, EmvKernelType.getLegacyTypes());
	}

	@Override
	public byte[] getEmvData(int emvTagRef) {
		throw new UnsupportedOperationException("not support this method!");
	}

	@Override
	public boolean setEmvData(int emvTagRef, byte[] data) {
		throw new UnsupportedOperationException("not support this method!");
	}

	@Override
	public EmvTransController getEmvExtController(int emvExtKernelType,
			EmvExtCardReaderListener emvExtCardReaderListener) {
		throw new UnsupportedOperationException("not support this method!");
	}

	public volatile OnlinePinConfig onlinePinConfig2;

	@Override
	public OnlinePinConfig getOnlinePinConfig() {
		return onlinePinConfig2;
	}

	@Override
	public byte[] getICCdata(int tag) {
		return null;
	}

	public void setEmvEnabled(boolean toEnable) {
		// Sent through execute without the explicit 60-second limit used for the transaction and
		// tag commands.
		TransactionEnd transactionEnd = new TransactionEnd(toEnable);
		execute(transactionEnd);
	}

	@Override
	public EmvTransController getEmvQueryController(
			EmvControllerListener controllerListener) {
		return null;
	}

	@Override
	public boolean addAID(AIDConfig aidConfig) {
		// Any exception from the device, including a rejected AID, becomes false and the exception
		// itself is dropped. The other add, clear and delete methods follow the same pattern.
		try {
			execute(AidOperation.createAdd(aidConfig));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public boolean addAIDWithDataSource(byte[] aidData) {
		try {
			execute(AidOperation.createAddRaw(aidData));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public boolean addCAPublicKey(byte[] rid, CAPublicKey caPublicKey) {
		try {
			execute(CapkOperation.createAdd(rid, caPublicKey));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public boolean addCAPublicKeyWithDataSource(byte[] capkData) {
		try {
			execute(CapkOperation.createAddRaw(capkData));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public boolean clearAllAID() {
		try {
			execute(AidOperation.createClearAll());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public boolean clearAllCAPublicKey() {
		try {
			// The clear-all request is the by-RID command built with a null RID.
			execute(CapkOperation.createClearByRid(null));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public boolean clearCAPublicKeyByRid(byte[] rid) {
		try {
			execute(CapkOperation.createClearByRid(rid));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public boolean deleteAID(byte[] aid) {
		try {
			execute(AidOperation.createDelete(aid));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public boolean deleteCAPublicKey(byte[] rid, int capkIndex) {
		try {
			execute(CapkOperation.createDelete(rid, capkIndex));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public List<AIDConfig> fetchAllAID() {
		// Unlike the write methods, failures here propagate to the caller.
		AidOperation.AidOperationResponse response = (AidOperation.AidOperationResponse) execute(AidOperation
				.createFetchAll());
		return response.unpackAidList();
	}

	@Override
	public List<CAPublicKey> fetchAllCAPublicKey() {
		CapkOperation.CapkOperationResponse response = (CapkOperation.CapkOperationResponse) execute(CapkOperation
				.createFetchAll());
		return response.unpackCapkList();
	}

	@Override
	public List<EcTransLog> fetchEcLog() {
		return null;
	}

	@Override
	public String fetchEmvData(int[] bytes) {
		return null;
	}

	/**
	 * Loop flag for fetchPbocLog. It is set true when a fetch starts, and set false by the
	 * listener's onError, onEmvFinished and onFallback, each inside the listener's lock.
	 */
	public Boolean fetching = true;

	/**
	 * Answers the kernel's callbacks during fetchPbocLog without user interaction. It accepts the
	 * final application, collects log records at the confirm step, and on finish, error or
	 * fallback records the outcome and wakes the waiting thread.
	 */
	private class PbocLogListener implements EmvControllerListener {

		public Throwable error;
		public boolean finished = false;
		public Object lock = new Object();
		public List<PbocTransLog> logs = new ArrayList<PbocTransLog>();

		/**
		 * Each call waits at most 60 milliseconds. fetchPbocLog loops on fetching, so a notify
		 * that arrives before the wait only delays the loop's exit until the timeout.
		 */
		public void awaitFinish() throws InterruptedException {
			synchronized (lock) {
				lock.wait(DEFAULT_TIMEOUT);
			}
		}

		@Override
		public void onRequestSelectApplication(final EmvTransController controller,
				EmvTransInfo transInfo) throws Exception {
		}

		@Override
		public void onFinalAppSelect(final EmvTransController controller,
				EmvTransInfo transInfo) throws Exception {
			// Confirms the selected application at once, so the flow continues without a prompt.
			controller.transferConfirm(true);
		}

		@Override
		public void onRequestTransferConfirm(final EmvTransController controller,
				EmvTransInfo transInfo) throws Exception {

			// 解析交易日志，每条记录占44字节，取前43字节
			byte[] confirmTransLog = transInfo.getExternal(0xDF77);
			// An absent or empty DF77 skips parsing and goes straight to the confirm at the end.
			if (confirmTransLog != null && confirmTransLog.length > 0) {
				try {
					// Integer division drops a trailing partial record. For example, 100 bytes
					// give 2 records read from offsets 0 and 44, and anything under 44 bytes gives
					// none and confirms immediately.
					int log_count = confirmTransLog.length / 44;
					if (log_count < 1) {
						controller.transferConfirm(true);
						return;
					} else {
						for (int record = 0; record < log_count; record++) {
							byte[] r = new byte[43];
							System.arraycopy(confirmTransLog, (record * 44), r,
									0, r.length);
							PbocTransLog pbocTransLog = new PbocTransLog(r,
									43);
							logs.add(pbocTransLog);
						}
					}
				} catch (Exception ex) {
					// On a parse failure, the records added so far are kept and the flow is still
					// confirmed below.
					ex.printStackTrace();
					logger.error("MEEmvModule fetchPbocLog onRequestTransferConfirm\u5f02\u5e38\uff1a" + ex);
				}
			}
			// Confirmed with or without records in tag DF77, so the kernel goes on to its end.
			controller.transferConfirm(true);
		}

		@Override
		public void onRequestAmountEntry(final EmvTransController controller,
				EmvTransInfo transInfo) {

		}

		@Override
		public void onRequestPinEntry(final EmvTransController controller,
				EmvTransInfo transInfo) throws Exception {
			logger.debug("MEEmvModule fetchPbocLog onRequestPinEntry  ----------------------------");
		}

		@Override
		public void onRequestOnline(final EmvTransController controller,
				EmvTransInfo transInfo) throws Exception {
			logger.debug("MEEmvModule fetchPbocLog onRequestOnline ---------------------------");
		}

		@Override
		public void onError(EmvTransController controller, Exception e) {
			synchronized (lock) {
				error = e;
				lock.notify();
				// Clearing fetching after notify lets the polling loop in fetchPbocLog stop at its
				// next check.
				fetching = false;
			}
		}

		@Override
		public void onEmvFinished(boolean isSuccess, EmvTransInfo transInfo)
				throws Exception {
			logger.debug("MEEmvModule fetchPbocLog onEmvFinished ---------------------------");
			synchronized (lock) {
				// finished holds the kernel's success flag, so a flow that completes
				// unsuccessfully makes fetchPbocLog return null.
				finished = isSuccess;
				lock.notify();
				fetching = false;
			}
		}

		@Override
		public void onFallback(EmvTransInfo fallbackInfo) throws Exception {
			synchronized (lock) {
				// Fallback is treated as a failed log fetch.
				error = new EmvTransferException("transfer to fallback");
				lock.notify();
				fetching = false;
			}
		}
	}

	@Override
	public List<PbocTransLog> fetchPbocLog() {

		// Reset before the controller starts, because the listener's callbacks clear it.
		fetching = true;

		final PbocLogListener pbocLogListener = new PbocLogListener();

		EmvTransController controller = new EmvTransControllerImpl(
				this.getOwner(), pbocLogListener, EmvKernelType.getBasicTypes());
		// Runs an EMV flow with trans type 0, option 0x0a, zero amounts and online not forced. The
		// listener gathers the log records along the way.
		controller.startEmv(0, 0x0a, new BigDecimal(0), new BigDecimal(0),
				false);

		// Polls until a terminal callback clears fetching. An interrupted wait is logged and the
		// loop resumes.
		while (fetching) {
			try {
				pbocLogListener.awaitFinish();
			} catch (Exception e) {
				logger.error("MEEmvModule fetchPbocLog \u7ebf\u7a0b\u7b49\u5f85\u5f02\u5e38\uff1a" + e);
			}
		}

		// Logs are returned only on a successful finish. On error, fallback or an unsuccessful
		// finish, the result is null.
		if (pbocLogListener.finished) {
			return pbocLogListener.logs;
		} else {
			if (pbocLogListener.error != null) {
				logger.error("MEEmvModule fetchPbocLog fetchPbloLogListener\u629b\u5f02\u5e38\uff1a"
						+ pbocLogListener.error);
			}
			return null;
		}
	}

	@Override
	public AIDConfig fetchSpecifiedAID(byte[] rid) {
		AidOperation.AidOperationResponse response = (AidOperation.AidOperationResponse) execute(AidOperation
				.createFetchOne(rid));
		return response.unpackAid();
	}

	@Override
	public CAPublicKey fetchSpecifiedCAPublicKey(byte[] rid,
			int capkIndex) {
		CapkOperation.CapkOperationResponse response = (CapkOperation.CapkOperationResponse) execute(CapkOperation
				.createFetchOne(rid, capkIndex));
		return response.unpackCapk();
	}

	@Override
	public boolean setTrmnlParams(TerminalConfig trmparam) {
		try {
			execute(new TerminalConfigData(trmparam));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public void setWorkingMode(EmvWorkingMode emvWorkingMode) {
		// EmvTransControllerImpl calls this before every module call it makes.
		this.workingMode = emvWorkingMode;
	}
}
