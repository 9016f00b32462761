package com.newland.me.emv3;

import com.newland.mtype.Device;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.EmvTransferException;
import com.newland.mtype.module.common.emv.OnlinePinConfig;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

/**
 * Runs one EMV transaction on the device's kernel. startEmv builds the request, the subclass sends
 * it; the step result the device gives back (DF75) decides what the listener is asked next:
 * continue asks for the transfer confirm, online for the host's answer
 * (given back through secondIssuance); success, decline, fallback and errors end the transaction.
 * The device steps run on their own thread, as do the listener calls that follow them.
 */
public abstract class EmvControllerBase implements EmvTransController {

	public static final int RESULT_CONTINUE = 0;
	public static final int RESULT_SUCCESS = 1;
	public static final int RESULT_DECLINED = 2;
	public static final int RESULT_ONLINE = 3;
	public static final int RESULT_FALLBACK = 4;

	private final Device device;
	private final EmvControllerListener listener;
	private final List<EmvKernelType> emvKernelTypes;
	private volatile EmvTransParams transParams;
	private volatile EmvTransInfo currentTransInfo;

	public EmvControllerBase(Device owner, EmvControllerListener listener) {
		this(owner, listener, EmvKernelType.getStandardTypes());
	}

	public EmvControllerBase(Device owner, EmvControllerListener listener, List<EmvKernelType> emvKernelTypes) {
		this.device = owner;
		this.listener = listener;
		this.emvKernelTypes = emvKernelTypes;
	}

	public abstract EmvTransInfo startTransfer(EmvTransParams emvTransParams, EmvTransInfo emvTransInfo);

	public abstract EmvTransInfo startSecondIssuance(EmvTransParams emvTransParams,
			SecondIssuanceRequest secondIssuanceRequest, EmvTransInfo emvTransInfo);

	public abstract void prepareRequest(EmvTransParams emvTransParams);

	public abstract void setEmvEnabled(EmvTransParams emvTransParams, boolean enabled);

	public abstract BaseEmvModule getEmvModule();

	public Device getDevice() {
		return device;
	}

	public EmvTransInfo getCurrentTransInfo() {
		return currentTransInfo;
	}

	public OnlinePinConfig fetchOnlinePinConfig() {
		return getEmvModule().getOnlinePinConfig();
	}

	@Override
	public void startEmv(int transType, int transOption, BigDecimal cashAmount, BigDecimal cashBackAmount,
			boolean isForceOnline) {
		startEmv(transType, transOption, cashAmount, cashBackAmount, isForceOnline, false);
	}

	/**
	 * The transaction option goes under DF7C, the tag the QPBOC request gives it; contactless is
	 * allowed when this controller's kernel types hold it.
	 */
	@Override
	public void startEmv(int transType, int transOption, BigDecimal cashAmount, BigDecimal cashBackAmount,
			boolean isForceOnline, boolean extraFlag) {
		EmvTransParams params = new EmvTransParams();
		params.setTransType(transType);
		params.setTransOption(transOption);
		params.setAmountAuthorized(formatAmount(cashAmount));
		if (cashBackAmount != null) {
			params.setAmountOther(formatAmount(cashBackAmount));
		}
		params.setForceOnline(isForceOnline);
		params.setCtlsAllowed(emvKernelTypes.contains(EmvKernelType.CONTACTLESS));
		prepareRequest(params);
		transParams = params;
		currentTransInfo = new EmvTransInfo();
		runStep(new Runnable() {
			@Override
			public void run() {
				currentTransInfo = startTransfer(transParams, currentTransInfo);
			}
		});
	}

	@Override
	public void transferConfirm(boolean confirm) {
		if (!confirm) {
			doEmvFinish(false);
			return;
		}
		runStep(new Runnable() {
			@Override
			public void run() {
				currentTransInfo = startTransfer(transParams, currentTransInfo);
			}
		});
	}

	/** Waits for the second issuance step and the listener calls that follow it, and gives back its result. */
	@Override
	public EmvTransInfo secondIssuance(final SecondIssuanceRequest req) {
		Thread step = runStep(new Runnable() {
			@Override
			public void run() {
				currentTransInfo = startSecondIssuance(transParams, req, new EmvTransInfo());
			}
		});
		try {
			step.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return currentTransInfo;
	}

	@Override
	public void cancelEmv() {
		doEmvFinish(false);
	}

	@Override
	public void cancelEmv(boolean isOnlineTrade) {
		doEmvFinish(isOnlineTrade);
	}

	/**
	 * Tells the device the transaction has ended, then the listener.
	 */
	@Override
	public void doEmvFinish(boolean success) {
		try {
			setEmvEnabled(transParams, success);
		} catch (Exception e) {
			listener.onError(this, e);
			return;
		}
		try {
			listener.onEmvFinished(success, currentTransInfo);
		} catch (Exception e) {
			listener.onError(this, e);
		}
	}

	/**
	 * Runs a device step on its own thread, which it gives back, and hands its result to the listener.
	 */
	private Thread runStep(final Runnable step) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					step.run();
					dispatch(currentTransInfo);
				} catch (Exception e) {
					listener.onError(EmvControllerBase.this, e);
				}
			}
		});
		thread.start();
		return thread;
	}

	private void dispatch(EmvTransInfo info) throws Exception {
		Integer rslt = info == null ? null : info.getExecuteRslt();
		if (rslt == null) {
			throw new EmvTransferException("emv step gave no result");
		}
		switch (rslt) {
		case RESULT_CONTINUE:
			listener.onRequestTransferConfirm(this, info);
			break;
		case RESULT_ONLINE:
			listener.onRequestOnline(this, info);
			break;
		case RESULT_SUCCESS:
			doEmvFinish(true);
			break;
		case RESULT_DECLINED:
			doEmvFinish(false);
			break;
		case RESULT_FALLBACK:
			setEmvEnabled(transParams, false);
			listener.onFallback(info);
			break;
		default:
			setEmvEnabled(transParams, false);
			throw new EmvTransferException("emv step failed, result " + rslt + ", error " + info.getErrorcode());
		}
	}

	/**
	 * Minor units as a digit string: 12.345 gives "1235".
	 */
	private static String formatAmount(BigDecimal amount) {
		if (amount == null) {
			return null;
		}
		return amount.setScale(2, RoundingMode.HALF_UP).movePointRight(2).toBigInteger().toString();
	}
}
