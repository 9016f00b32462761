/*
 * Sends EMV commands to the device for card reads, transactions, second issuance and AID/CA public
 * key management, each built with the module's current working mode. Card-read, transaction and
 * second-issuance commands go through executeWithTimeout with a fixed 60-second limit, and their
 * responses are cast to that command's own response type. Configuration calls go through execute.
 * Add, delete, clear and terminal-parameter calls turn any exception into false, while the fetch
 * calls and setEmvEnabled let exceptions reach the caller.
 */
package com.newland.me.emv3;

import com.newland.me.emv2.AidCommand;
import com.newland.me.emv2.CapkCommand;
import com.newland.me.emv2.EndStateCommand;
import com.newland.me.emv2.SecondIssuanceCommand;
import com.newland.emv.command.TerminalConfigCommand;
import com.newland.me.emv2.TransDataCommand;
import com.newland.me.emv2.TransTagsCommand;
import com.newland.mtype.module.common.emv.AIDConfig;
import com.newland.mtype.module.common.emv.AbstractEmvPackage;
import com.newland.mtype.module.common.emv.CAPublicKey;
import com.newland.mtype.module.common.emv.EmvCardInfo;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.EmvWorkingMode;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtype.module.common.emv.TerminalConfig;
import com.newland.mtypex.DeviceContext;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class DefaultEmvModule extends MeEmvModule implements EmvModule {

    /**
     * Timeout in seconds for the card-read, transaction and second-issuance commands; the AID, CA
     * key and terminal calls don't pass it.
     */
    public static final int TIMEOUT_SECONDS=60;

    public DefaultEmvModule(DeviceContext deviceContext) {
        super(deviceContext);
    }


	@Override
	public EmvCardInfo fetchCardInfo(Set<Integer> tags) {
		// Copies into a new set so the caller's set is left unchanged, and the set drops any tag
		// the caller listed that EmvCardInfo already relates to. A null tags argument makes addAll
		// throw NullPointerException.
		Set<Integer> defaultTags = new HashSet<Integer>();
		defaultTags.addAll(tags);
		defaultTags.addAll(AbstractEmvPackage.getRelativeTags(EmvCardInfo.class));
		TransTagsCommand command = new TransTagsCommand(workingMode,encodeTags(defaultTags));
		// The cast assumes the device answers with the card-info response type; any other response
		// type throws ClassCastException.
		TransTagsCommand.TransCardInfoResponse response = (TransTagsCommand.TransCardInfoResponse) executeWithTimeout(command,TIMEOUT_SECONDS, TimeUnit.SECONDS);
		return response.toCardInfo();
	}

	@Override
	public EmvTransInfo runTransaction(EmvTransParams transParams,
			EmvTransInfo transInfo) {
		TransDataCommand command = new TransDataCommand(workingMode,transParams);
		TransDataCommand.TransInfoResponse response = (TransDataCommand.TransInfoResponse) executeWithTimeout(command,TIMEOUT_SECONDS, TimeUnit.SECONDS);
		return response.toTransInfo(transInfo);
	}

	@Override
	public EmvTransInfo runSecondIssuance(SecondIssuanceRequest request,
			EmvTransInfo transInfo) {
		SecondIssuanceCommand command = new SecondIssuanceCommand(workingMode,request);
		SecondIssuanceCommand.SecondIssuanceResponse response = (SecondIssuanceCommand.SecondIssuanceResponse) executeWithTimeout(command,TIMEOUT_SECONDS, TimeUnit.SECONDS);
		return response.toTransInfo(transInfo);
	}

	@Override
	public EmvTransInfo fetchTransferInfo(Set<Integer> tags,
			EmvTransInfo transInfo) {
		Set<Integer> defaultTags = new HashSet<Integer>();
		defaultTags.addAll(tags);
		// A throwaway EmvTransInfo supplies the tags that type relates to, merged with the
		// caller's tags as in fetchCardInfo; the same card-info response type is expected.
		defaultTags.addAll(new EmvTransInfo().getRelativeTags());
		TransTagsCommand command = new TransTagsCommand(workingMode,encodeTags(defaultTags));
		TransTagsCommand.TransCardInfoResponse response = (TransTagsCommand.TransCardInfoResponse) executeWithTimeout(command,TIMEOUT_SECONDS, TimeUnit.SECONDS);
		return response.toTransInfo(transInfo);
	}

	@Override
	public void setEmvEnabled(boolean enabled) {
		// Unlike the add and delete calls, a failure here is not caught and reaches the caller.
		EndStateCommand command = new EndStateCommand(workingMode,enabled);
		execute(command);
	}

	@Override
	public boolean addAID(AIDConfig aidConfig) {
		// Any exception from building or running the command yields false, so the caller can't
		// tell a device error from bad input.
		try{
			execute(AidCommand.addAid(workingMode,aidConfig));
		}catch (Exception e){
			return false;
		}
		return true;
	}

	@Override
	public boolean addAIDWithDataSource(byte[] dataSource) {
		try{
			execute(AidCommand.addAidRaw(workingMode,dataSource));
		}catch (Exception e){
			return false;
		}
		return true;
	}

	@Override
	public boolean addCAPublicKey(byte[] rid, CAPublicKey caPublicKey) {
		try{
			execute(CapkCommand.addCapk(workingMode, rid, caPublicKey));
		}catch (Exception e){
			return false;
		}
		return true;
	}

	@Override
	public boolean addCAPublicKeyWithDataSource(byte[] dataSource) {
		try{
			execute(CapkCommand.addCapkRaw(workingMode, dataSource));
		}catch (Exception e){
			return false;
		}
		return true;
	}

	@Override
	public boolean clearAllAID() {
		try{
			execute(AidCommand.clearAll(workingMode));
		}catch (Exception e){
			return false;
		}
		return true;
	}

	@Override
	public boolean clearAllCAPublicKey() {
		try{
			// A null RID goes to the same command factory that clearCAPublicKeyByRid calls with a
			// real RID.
			execute(CapkCommand.clearAll(workingMode, null));
		}catch (Exception e){
			return false;
		}
		return true;
	}

	@Override
	public boolean clearCAPublicKeyByRid(byte[] rid) {
		try{
			execute(CapkCommand.clearAll(workingMode, rid));
		}catch (Exception e){
			return false;
		}
		return true;
	}

	@Override
	public boolean deleteAID(byte[] aid) {
		try{
			execute(AidCommand.delAid(workingMode,aid));
		}catch (Exception e){
			return false;
		}
		return true;
	}

	@Override
	public boolean deleteCAPublicKey(byte[] rid, int index) {
		try{
			execute(CapkCommand.delCapk(workingMode, rid, index));
		}catch (Exception e){
			return false;
		}
		return true;
	}

	@Override
	public List<AIDConfig> fetchAllAID() {
		// No try/catch here: an execution error or a response of another type propagates to the
		// caller.
		AidCommand.AidTransData rs = (AidCommand.AidTransData) execute(AidCommand.fetchAllAid(workingMode));
		return rs.toAidConfigList();
	}

	@Override
	public List<CAPublicKey> fetchAllCAPublicKey() {
        CapkCommand.CapkTransData rs = (CapkCommand.CapkTransData) execute(CapkCommand.fetchAllCapk(workingMode));
		return rs.toCapkList();
	}

	@Override
	public AIDConfig fetchSpecifiedAID(byte[] aid) {
		AidCommand.AidTransData rs = (AidCommand.AidTransData) execute(AidCommand.fetchOneAid(workingMode,aid));
		return rs.toAidConfig();
	}

	@Override
	public CAPublicKey fetchSpecifiedCAPublicKey(byte[] rid, int index) {
        CapkCommand.CapkTransData rs = (CapkCommand.CapkTransData) execute(CapkCommand.fetchOneCapk(workingMode, rid, index));
		return rs.toCapk();
	}

	@Override
	public EmvTransController getEmvTransController(EmvControllerListener controlListener) {
		// Each call creates a new controller for the owning device, limited to the standard kernel
		// list: contact, magnetic, contactless and full EMV.
		return new EmvTransControllerImpl(this.getOwner(),controlListener, EmvKernelType.getStandardTypes());
	}

	@Override
	public boolean setTrmnlParams(TerminalConfig terminalConfig) {
		try{
			// The command is built inside the try, so an error while constructing it also returns
			// false.
			TerminalConfigCommand command = new TerminalConfigCommand(workingMode,terminalConfig);
			execute(command);
		}catch (Exception e){
			return false;
		}
		return true;
	}

	@Override
	public void setWorkingMode(EmvWorkingMode mode) {
		// Commands read this field when they are built, so only commands created after this call
		// use the new mode.
		this.workingMode = mode;
	}
}
