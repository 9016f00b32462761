/*
 * Runs a contactless QPBOC transaction as a single device command. prepareTrans builds a
 * TransRequestPackage with type, option, amount, optional quick-transfer options and the full tag
 * list from EmvTransInfo, and stores it in transPackage. Each startQPBOC then sends that package
 * as TagData with the caller's timeout and unpacks the reply into an EmvTransInfo. setWorkingMode
 * only records the mode in qpbocWorkingMode.
 */
package com.newland.me.emv3;

import com.newland.me.emv.TagData;
import com.newland.mtype.ModuleType;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.mtype.module.common.emv.AbstractEmvPackage;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.EmvWorkingMode;
import com.newland.mtype.module.common.emv.QPBOCModule;
import com.newland.mtype.util.Dump;
import com.newland.mtypex.BaseDeviceModule;
import com.newland.mtypex.DeviceContext;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.concurrent.TimeUnit;

public class QpbocModuleImpl2 extends BaseDeviceModule implements QPBOCModule {

	public QpbocModuleImpl2(DeviceContext deviceContext) {
		super(deviceContext);
	}

	public static DeviceLogger logger = DeviceLoggerFactory.getLogger(QpbocModuleImpl2.class);

	public static byte[] contextTags = MeEmvModule.encodeTags(AbstractEmvPackage.getRelativeTags(EmvTransInfo.class));

	static {
		logger.debug("trans context:" + Dump.getHexDump(contextTags));
	}

	@Override
	public String getExModuleType() {
		return null;
	}

	@Override
	public ModuleType getStandardModuleType() {
		return ModuleType.COMMON_QPBOC;
	}

	@Override
	public boolean isStandardModule() {
		return true;
	}

	@Override
	public void setWorkingMode(EmvWorkingMode emvWorkingMode) {
		this.qpbocWorkingMode = emvWorkingMode;
	}

	/**
	 * Overwritten by every prepareTrans call and read right afterwards by startQPBOC, so
	 * concurrent starts on one module share this field.
	 */
	public TransRequestPackage transPackage;

	public EmvWorkingMode qpbocWorkingMode = EmvWorkingMode.GENERAL;

	/**
	 * Rounds to two decimals half-up and converts to minor units. For example, 12.345 becomes
	 * 12.35, then 1235, returned as "1235".
	 */
	private String formatAmount(BigDecimal amount) {
		int amt = amount.setScale(2, RoundingMode.HALF_UP).multiply(new BigDecimal("100")).toBigInteger().intValue();
		if (amt > 999999999999L) {
			throw new IllegalArgumentException("amt out of range:" + amt);
		}
		return Integer.toString(amt);
	}

	public void prepareTrans(int transType, int transOption, BigDecimal amount, boolean enableQuickTransfer) {
		transPackage = new TransRequestPackage();
		transPackage.setTransType(transType);
		transPackage.setTransOption(transOption);
		if (enableQuickTransfer) {
			// Quick transfer adds a fixed 4-byte value under tag 9F66. Otherwise options stay
			// null.
			transPackage.setOptions(new byte[] { 0x36, (byte) 0x80, 0x00, (byte) 0x80 });
		}
		// A null amount leaves amountAuthorized unset.
		if (amount != null) {
			transPackage.setAmountAuthorized(formatAmount(amount));
		}
		transPackage.setRequiredTags(contextTags);
	}

	@Override
	public EmvTransInfo startQPBOC(int transType, int transOption, BigDecimal amount, long timeout, TimeUnit timeUnit) {
		return startQPBOC(transType, transOption, amount, timeout, timeUnit, false);
	}

	@Override
	public EmvTransInfo startQPBOC(int transType, int transOption, BigDecimal amount, long timeout, TimeUnit timeUnit,
			boolean enableQuickTransfer) {
		prepareTrans(transType, transOption, amount, enableQuickTransfer);
		TagData.TagDataResponse resp = (TagData.TagDataResponse) executeWithTimeout(new TagData(transPackage), timeout,
				timeUnit);
		return resp.unpackTransInfo();
	}

	@Override
	public EmvTransInfo startQPBOC(BigDecimal amount, long timeout, TimeUnit timeUnit) {
		// Shortcut with transaction type 0, option 0x0b and quick transfer off.
		prepareTrans(0, 0x0b, amount, false);
		TagData.TagDataResponse resp = (TagData.TagDataResponse) executeWithTimeout(new TagData(transPackage),
				timeout, timeUnit);
		return resp.unpackTransInfo();
	}

}
