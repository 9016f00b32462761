/*
 * Adapts the abstract controller to the in-app module by forwarding every device step to the
 * module field. That field stays null until JniEmvCallback.bind sets it, so binding must come
 * before startEmv. Otherwise the step thread fails and the listener gets onError. TransState is
 * the only input besides the params: its reader type becomes the contactless status of each
 * request.
 */
package com.newland.me.emv.level2;

import android.content.Context;

import com.newland.me.emv3.BaseEmvModule;
import com.newland.me.emv3.EmvControllerBase;
import com.newland.me.emv3.EmvKernelType;
import com.newland.me.emv3.EmvTransParams;
import com.newland.mtype.Device;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtype.module.common.emv.level2.EmvExtCardReaderListener;

import java.util.List;

/**
 * Runs a transaction on the in-app kernel of the EMV module that made it (EmvModuleImpl): each step is
 * the module's fillTransInfo, the host's answer its doSecondIssuance, the end its finishEmv. The
 * reader the card is in (state) decides contact (0) or contactless (1).
 */
public class EmvTransControllerImpl extends EmvControllerBase implements EmvTransController {

	/** What the module tells the controller before a run: the app context and the card's reader. */
	public static class TransState {
		public EmvTransControllerImpl controller;
		public Context context;
		/**
		 * Starts on the contact reader, so a state the module never sets gives status 0.
		 */
		public ModuleType readerType = ModuleType.COMMON_ICCARDREADER;

		public void init(EmvTransControllerImpl controller, Context context) {
			this.controller = controller;
			this.context = context;
		}

		public void setReaderType(ModuleType readerType) {
			this.readerType = readerType;
		}
	}

	/**
	 * Created with the controller and never replaced. The module fills it through init and
	 * setReaderType, which must happen before startEmv calls prepareRequest.
	 */
	public final TransState state = new TransState();

	/** The interface of an outside card reader, for a controller made for one. */
	public int interfaceSelect;

	/** The module that made this controller (set when the module binds it). */
	public EmvModuleImpl module;

	public EmvTransControllerImpl(Device owner, EmvControllerListener listener) {
		super(owner, listener);
	}

	public EmvTransControllerImpl(Device owner, EmvControllerListener listener, List<EmvKernelType> emvKernelTypes) {
		super(owner, listener, emvKernelTypes);
	}

	/**
	 * Keeps the standard kernel types of the two-argument base constructor and only adds the
	 * outside reader's interface.
	 */
	public EmvTransControllerImpl(Device owner, int interfaceSelect, EmvExtCardReaderListener listener) {
		super(owner, listener);
		this.interfaceSelect = interfaceSelect;
	}

	@Override
	public EmvTransInfo startTransfer(EmvTransParams emvTransParams, EmvTransInfo emvTransInfo) {
		return module.fillTransInfo(emvTransParams, emvTransInfo);
	}

	@Override
	public EmvTransInfo startSecondIssuance(EmvTransParams emvTransParams,
			SecondIssuanceRequest secondIssuanceRequest, EmvTransInfo emvTransInfo) {
		return module.doSecondIssuance(emvTransParams, secondIssuanceRequest, emvTransInfo);
	}

	@Override
	public void prepareRequest(EmvTransParams emvTransParams) {
		// Only COMMON_RFCARDREADER gives 1; every other reader type, null included, gives 0.
		emvTransParams.setCtlsStatus(state.readerType == ModuleType.COMMON_RFCARDREADER ? 1 : 0);
	}

	/** Ending a transaction that did not succeed suspends the kernel. */
	@Override
	public void setEmvEnabled(EmvTransParams emvTransParams, boolean enabled) {
		// The flag is inverted. doEmvFinish(true) passes false. Decline, cancel, fallback and
		// failed steps all reach here with enabled false, so they pass true.
		module.finishEmv(emvTransParams, !enabled);
	}

	@Override
	public BaseEmvModule getEmvModule() {
		// Null until bind, so fetchOnlinePinConfig also needs the controller bound first.
		return module;
	}
}
