/*
 * Adapts the base contactless module to the K21 reader by powering cards on with PowerOnExCmd
 * instead of PowerOnCmd. All other card operations are inherited unchanged. It adds
 * activateRFCard, which runs a search command and reports only the card type and serial. It also
 * adds a power-on overload that takes a list of card types and an autoMode byte. Both power-on
 * paths keep the base rule of waiting three seconds longer than the device timeout.
 */
package com.newland.me.rfcard2;

import com.newland.me.rfcard.PowerOnExCmd;
import com.newland.me.rfcard.RfCardSearch;
import com.newland.mtype.module.common.rfcard.K21RFCardModule;
import com.newland.mtype.module.common.rfcard.RFCardType;
import com.newland.mtype.module.common.rfcard.RFResult;
import com.newland.mtypex.DeviceContext;

import java.util.concurrent.TimeUnit;

/**
 * k21模块RFCard交易实现类
 */
public class K21RFCardModuleImpl extends BaseRFCardModule implements K21RFCardModule {

	public K21RFCardModuleImpl(DeviceContext deviceContext) {
		super(deviceContext);
	}

	@Override
	public RFResult activateRFCard(){
		// No timeout is given, so the search runs under sendCommand's own timeout.
		RfCardSearch.RfCardSearchResponse response = sendCommand(new RfCardSearch());
		if(null == response){
			throw new NullPointerException("response is null!");
		}
		// The search reply carries no ATS or ATQA, so the third field is null.
		return new RFResult(response.getRfCardType(),response.getCardSerialNo(),null);
	}

	@Override
	public byte[] getCardATS() {
		return null;
	}

	@Override
	public RFResult powerOn(RFCardType rfCardType, int timeoutInSeconds) {
		return powerOn(rfCardType, timeoutInSeconds, null);
	}

	@Override
	public RFResult powerOn(RFCardType rfCardType, int timeoutInSeconds, String str) {
		// Builds PowerOnExCmd from the card type and timeout only.
		PowerOnExCmd.PowerOnExResponse response = super.sendCommand(new PowerOnExCmd(rfCardType, timeoutInSeconds), timeoutInSeconds+3, TimeUnit.SECONDS);
		if(null == response){
			throw new NullPointerException("response is null!");
		}
		return new RFResult(response.getRfCardType(),response.getCardSerialNo(),response.getAts());
	}

	@Override
	public RFResult powerOn(RFCardType[] rfCardTypeArr, int timeout, TimeUnit timeoutUnit, byte autoMode) {
		// Seconds are truncated as in the base overload, e.g. 2500 ms gives 2 seconds and a
		// 5-second wait.
		int timeinSeconds = (int) timeoutUnit.toSeconds(timeout);
		// autoMode is passed to the device unchanged inside PowerOnExCmd.
		PowerOnExCmd.PowerOnExResponse response = super.sendCommand(new PowerOnExCmd(rfCardTypeArr, timeinSeconds, autoMode), timeinSeconds+3, TimeUnit.SECONDS);
		if(null == response){
			throw new NullPointerException("response is null!");
		}
		return new RFResult(response.getRfCardType(),response.getCardSerialNo(),response.getAts());
	}
}
