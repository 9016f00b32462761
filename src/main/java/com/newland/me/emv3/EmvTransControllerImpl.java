/*
 * Drives one EMV transaction on the device's EMV module. The start methods hand the request to
 * MeEmvModule, which sends the command and unpacks the reply into the caller's EmvTransInfo.
 * Before a request, prepareRequest attaches an encoded online-PIN configuration and the list of
 * tags the device should return. Every module call goes through getMeEmvModule, which first pushes
 * this controller's working mode into the module, so the mode chosen at construction applies to
 * each command this controller issues.
 */
package com.newland.me.emv3;

import com.newland.me.codec.IntegerSerializer;
import com.newland.me.codec.KeyTypeEncoder;
import com.newland.mtype.Device;
import com.newland.mtype.ModuleType;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.mtype.module.common.emv.AbstractEmvPackage;
import com.newland.mtype.module.common.emv.EmvCardInfo;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.EmvTransferException;
import com.newland.mtype.module.common.emv.EmvWorkingMode;
import com.newland.mtype.module.common.emv.OnlinePinConfig;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtype.module.common.pin.KeyManageType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.util.Dump;
import com.newland.mtype.util.ISOUtils;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * EMV交易控制器实现。
 */
public class EmvTransControllerImpl extends EmvControllerBase implements
		EmvTransController {

	public static DeviceLogger logger = DeviceLoggerFactory
			.getLogger(EmvTransControllerImpl.class);

	/**
	 * Encoded once at class load from the tags declared on EmvTransInfo. prepareRequest sends this
	 * full list when the contactless status is 0x01, and a list with 0x9F5D removed otherwise.
	 */
	public static byte[] contextTags = MeEmvModule
			.encodeTags(AbstractEmvPackage.getRelativeTags(EmvTransInfo.class));

	/**
	 * The two shorter constructors keep this GENERAL default. getMeEmvModule applies it to the
	 * module before every call.
	 */
	public EmvWorkingMode workingMode = EmvWorkingMode.GENERAL;

	static {
		logger.debug("trans context:" + Dump.getHexDump(contextTags));
	}

	public EmvTransControllerImpl(Device owner,
			final EmvControllerListener emvControllerListener) {
		super(owner, emvControllerListener);
	}

	public EmvTransControllerImpl(Device owner,
			final EmvControllerListener emvControllerListener,
			List<EmvKernelType> emvKernelTypes) {
		super(owner, emvControllerListener, emvKernelTypes);
	}

	public EmvTransControllerImpl(Device owner,
			final EmvControllerListener emvControllerListener,
			List<EmvKernelType> emvKernelTypes, EmvWorkingMode workingMode) {
		super(owner, emvControllerListener, emvKernelTypes);
		this.workingMode = workingMode;
	}

	@Override
	public EmvTransInfo startTransfer(EmvTransParams emvTransParams,
			EmvTransInfo emvTransInfo) {
		// The module unpacks the reply into the caller's emvTransInfo and returns it, so the
		// result and the argument are normally the same object.
		return getMeEmvModule().runTransaction(emvTransParams, emvTransInfo);
	}

	@Override
	public EmvTransInfo startSecondIssuance(EmvTransParams emvTransParams,
			SecondIssuanceRequest secondIssuanceRequest, EmvTransInfo emvTransInfo) {
		return getMeEmvModule().runSecondIssuance(secondIssuanceRequest, emvTransInfo);
	}

	@Override
	public void setAbort(boolean abort) {

	}

	@Override
	public void sendEmvData(int tag, byte[] data) {

	}

	@Override
	public void sendEmvDataWithLength(int tag, byte[] data, int len) {

	}

	@Override
	public byte[] getIccData(int tag) {
		return null;
	}

	@Override
	public void sendIccResult(byte[] result) {

	}

	@Override
	public void startEmv(int transType, int transOption, BigDecimal cashAmount,
			BigDecimal cashBackAmount, boolean isForceOnline, boolean extraFlag) {
		super.startEmv(transType, transOption, cashAmount, cashBackAmount,
				isForceOnline, extraFlag);
	}

	/**
	 * Serializes the PIN settings in this fixed field order: working-key index, key type, one zero
	 * byte, twenty 0x46 bytes, the outside key's length as 4-digit BCD followed by its bytes, max
	 * PIN length, 10-byte padding, enter flag as 1 or 0, timeout, and the display text in GBK with
	 * its 4-digit BCD length. A null config returns null.
	 */
	private byte[] buildPinConfigPayload(OnlinePinConfig onlinePinConfig) {
		if (onlinePinConfig != null) {
			try {
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				WorkingKey wk = onlinePinConfig.getWorkingKey();
				byte[] out_wk = new byte[0];
				int wk_index = 0;
				// A missing working key throws here, and the catch below rewraps it as
				// EmvTransferException, like any other failure.
				if (wk == null) {
					throw new IllegalArgumentException(
							"wk should not be null!");
				}
				// With an internal key, out_wk stays empty, so the length field below encodes 0
				// and no key bytes follow.
				if (wk.isUsingOutWK()) {
					// 使用外部传入的工作密钥
					wk_index = wk.getIndex();
					out_wk = wk.getWk();
				} else {
					// 使用内部工作密钥
					wk_index = wk.getIndex();
				}
				KeyManageType dukpt = onlinePinConfig.getPinManageType();
				int maxPinLen = onlinePinConfig.getInputMaxLen();
				byte[] pinEntryMessage = onlinePinConfig.getPinPadding();
				boolean ignore = onlinePinConfig.isEnterEnabled();
				int timeout = onlinePinConfig.getTimeout();
				String pinMessage = onlinePinConfig.getDisplayContent();

				IntegerSerializer integerSerializer = new IntegerSerializer();
				os.write(integerSerializer.serialize(wk_index));
				os.write(new KeyTypeEncoder().encode(dukpt));
				os.write(0);
				byte[] keyValue = new byte[20];
				Arrays.fill(keyValue, (byte) 0x46);
				os.write(keyValue);
				os.write(ISOUtils.intToBCD(out_wk.length, 4, true));
				os.write(out_wk);
				os.write(integerSerializer.serialize(maxPinLen));
				// A null padding becomes ten zero bytes. Supplied padding must be exactly 10
				// bytes, or the payload is rejected.
				if (pinEntryMessage == null) {
					pinEntryMessage = new byte[10];
					Arrays.fill(pinEntryMessage, (byte) 0);
				}
				if (pinEntryMessage.length != 10) {
					throw new EmvTransferException(
							"pin padding length should be 10!");
				}
				os.write(pinEntryMessage);
				os.write((ignore ? integerSerializer.serialize(1)
						: integerSerializer.serialize(0)));
				os.write(integerSerializer.serialize(timeout));
				// A null display content throws here and leaves through the catch as
				// EmvTransferException.
				byte[] pinMessageData = pinMessage.getBytes("GBK");
				os.write(ISOUtils.intToBCD(pinMessageData.length, 4, true));
				os.write(pinMessageData);
				byte[] content = os.toByteArray();
				logger.debug("pin config payload:" + Dump.getHexDump(content));
				return content;
			} catch (Exception e) {
				// Every failure, including the two explicit checks above, leaves as
				// EmvTransferException with the cause attached.
				throw new EmvTransferException("failed to create pinconfg payload:"
						+ e.getMessage(), e);
			}
		}
		return null;
	}

	@Override
	public void prepareRequest(EmvTransParams emvTransParams) {
		// Without an online-PIN config, the params keep whatever PIN config they already had.
		OnlinePinConfig onlinePinConfig = fetchOnlinePinConfig();
		if (onlinePinConfig != null) {
			byte[] pinConfig = buildPinConfigPayload(onlinePinConfig);
			emvTransParams.setPinConfig(pinConfig);
		}

		// The trimmed list is kept for this request only. When the status is 0x01, the full
		// contextTags list is sent.
		byte[] terminalTags = contextTags;
		// For any other status, the tag set is fetched again and 0x9F5D is dropped before
		// encoding, so the device is not asked to return that tag.
		if (emvTransParams.getCtlsStatus() != 0x01) {
			Set<Integer> set = AbstractEmvPackage
					.getRelativeTags(EmvTransInfo.class);
			if (set.contains(0x9f5d)) {
				set.remove(0x9f5d);
			}
			terminalTags = MeEmvModule.encodeTags(set);
		}

		emvTransParams.setRequestedTags(terminalTags);
	}

	/**
	 * Sets the working mode on every call, so the module always runs this controller's commands in
	 * this controller's mode.
	 */
	private MeEmvModule getMeEmvModule() {
		MeEmvModule module = (MeEmvModule) getEmvModule();
		module.setWorkingMode(workingMode);
		return module;
	}

	@Override
	public void setEmvEnabled(EmvTransParams emvTransParams, boolean b) {
		this.getMeEmvModule().setEmvEnabled(b);
	}

	@Override
	public BaseEmvModule getEmvModule() {
		// Looks up the device's standard COMMON_EMV module. getMeEmvModule then casts it to
		// MeEmvModule, so any other module type registered there fails with ClassCastException.
		return (BaseEmvModule) (getDevice()
				.getStandardModule(ModuleType.COMMON_EMV));
	}

	@Override
	public EmvTransInfo getTransferInfo(Set<Integer> set) {
		// The device's answer for the requested tags is merged into the controller's current
		// transaction info.
		return getMeEmvModule().fetchTransferInfo(set, getCurrentTransInfo());
	}

	@Override
	public EmvCardInfo getCardInfo(Set<Integer> tags) {
		return getMeEmvModule().fetchCardInfo(tags);
	}
}
