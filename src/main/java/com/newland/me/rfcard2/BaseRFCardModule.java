/*
 * Drives a contactless card reader by wrapping each operation in a command object and sending it
 * through the inherited sendCommand, then unpacking the reply. The operations cover card search,
 * power on and off, sector authentication, block read, write and value operations, anticollision
 * and selection, key storage, and APDU exchange. Methods that need a reply throw
 * NullPointerException when sendCommand returns null. The power-on and search calls give the
 * transport three seconds more than the timeout passed to the device. call chains into
 * transmitApdu when the card reports that more response data is waiting.
 */
package com.newland.me.rfcard2;

import com.newland.me.rfcard.BlockDataCommand;
import com.newland.me.rfcard.BlockReadCommand;
import com.newland.me.rfcard.BlockWriteCommand;
import com.newland.me.rfcard.CardSerialQuery;
import com.newland.me.rfcard.KeyImportCommand;
import com.newland.me.rfcard.KeyModeSetCommand;
import com.newland.me.rfcard.PowerOnCmd;
import com.newland.me.rfcard.RFCardSearchCommand;
import com.newland.me.rfcard.RFSearchConfig;
import com.newland.me.rfcard.RfAntennaSetting;
import com.newland.me.rfcard.RfBlockWrite;
import com.newland.me.rfcard.RfCardApdu;
import com.newland.me.rfcard.RfCardAuth;
import com.newland.me.rfcard.RfCardSectorAuth;
import com.newland.me.rfcard.RfCardSerial;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.rfcard.RFCardModule;
import com.newland.mtype.module.common.rfcard.RFCardType;
import com.newland.mtype.module.common.rfcard.RFKeyMode;
import com.newland.mtype.module.common.rfcard.RFResult;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.BaseDeviceModule;
import com.newland.mtypex.DeviceContext;

import java.util.concurrent.TimeUnit;

public class BaseRFCardModule extends BaseDeviceModule implements RFCardModule{

	public BaseRFCardModule(DeviceContext deviceContext) {
		super(deviceContext);
	}

	@Override
	public ModuleType getStandardModuleType() {
		return ModuleType.COMMON_RFCARDREADER;
	}

	@Override
	public boolean isStandardModule() {
		return true;
	}
	
	@Override
	public String getExModuleType() {
		// No extended module type is reported, because this is a standard module.
		return null;
	}

	@Override
	public boolean isRfcardExist() {
		// The probe only checks that a search-config command goes through; any exception,
		// including a timeout, is reported as false rather than thrown.
		try{
			super.sendCommand(new RFSearchConfig());
		}catch(Exception ex){
			return false;
		}
		return true;
	}

	@Override
	public RFResult searchCard(RFCardType rfCardType, int timeoutInSeconds) {
		// The device searches for timeoutInSeconds, and the caller waits three seconds longer so
		// the device's own timeout reply can still arrive, e.g. 10 gives a 13-second wait.
		RFCardSearchCommand.RFCardSearchResult response = super.sendCommand(new RFCardSearchCommand(rfCardType,timeoutInSeconds), timeoutInSeconds+3, TimeUnit.SECONDS);
		if(null == response){
			throw new NullPointerException("response is null!");
		}
		return new RFResult(response.getRfCardType(),response.getSerial(),response.getAtqa());
	}

	@Override
	public void authenticateByExtendKey(RFKeyMode rfKeyMode, byte[] sectorNo, int authAreaCount, byte[] cardSerialNo) {
		super.sendCommand(new RfCardAuth(rfKeyMode,sectorNo,authAreaCount,cardSerialNo));
	}

	@Override
	public void authenticateByLoadedKey(RFKeyMode rfKeyMode, byte[] cardSerialNo, int authAreaCount) {
		super.sendCommand(new RfCardSectorAuth(rfKeyMode,cardSerialNo,authAreaCount));
	}

	@Override
	public RFResult powerOn(RFCardType rfCardType, int timeoutInSeconds) {
		// Passes a null string so both overloads share one send path.
		return powerOn(rfCardType, timeoutInSeconds, null);
	}

	@Override
	public RFResult powerOn(RFCardType rfCardType, int timeoutInSeconds, String str) {
		PowerOnCmd.PowerOnResponse response = super.sendCommand(new PowerOnCmd(rfCardType, timeoutInSeconds,str), timeoutInSeconds+3, TimeUnit.SECONDS);
		if(null == response){
			throw new NullPointerException("response is null!");
		}
		return new RFResult(response.getRfCardType(),response.getCardSerialNo(),response.getAts());
	}

	@Override
	public RFResult powerOn(RFCardType[] rfCardTypeArr, int timeout, TimeUnit timeoutUnit) {
		// The conversion truncates, so 1500 ms becomes 1 second and the caller waits 4 seconds in
		// total.
		int timeinSeconds = (int) timeoutUnit.toSeconds(timeout);
		PowerOnCmd.PowerOnResponse response = super.sendCommand(new PowerOnCmd(rfCardTypeArr, timeinSeconds), timeinSeconds+3, TimeUnit.SECONDS);
		if(null == response){
			throw new NullPointerException("response is null!");
		}
		return new RFResult(response.getRfCardType(),response.getCardSerialNo(),response.getAts());
	}

	@Override
	public void powerOff(int reserved) {
		// Power-off is done by sending an antenna setting built from the reserved value.
		super.sendCommand(new RfAntennaSetting(reserved));
	}

	@Override
	public byte[] readDataBlock(int blockNo) {
		BlockReadCommand.BlockReadResult response = super.sendCommand(new BlockReadCommand(blockNo));
		if(null == response){
			throw new NullPointerException("response is null!");
		}
		return response.getData();
	}

	@Override
	public void writeDataBlock(int blockNo, byte[] data) {
		super.sendCommand(new BlockWriteCommand(blockNo,data));
	}

	@Override
	public void decrementOperation(int blockNo, byte[] data) {
		// Sends an RfBlockWrite command carrying the block number and data.
		super.sendCommand(new RfBlockWrite(blockNo,data));
	}

	@Override
	public void incrementOperation(int blockNo, byte[] data) {
		// Sends a BlockDataCommand carrying the block number and data.
		super.sendCommand(new BlockDataCommand(blockNo,data));
	}

	/**
	 * Sends a GET RESPONSE (00C00000) command followed by the given bytes.
	 */
	public byte[] transmitApdu(byte[] apdu) {
		byte[] commandHeader =  ISOUtils.hex2byte("00C00000");
		// The buffer holds the four header bytes plus the payload, e.g. payload {0x1A} gives 00 C0
		// 00 00 1A; a null payload throws here.
		byte[] r = new byte[commandHeader.length + apdu.length];

		System.arraycopy(commandHeader, 0, r, 0, commandHeader.length);
		System.arraycopy(apdu, 0, r, commandHeader.length, apdu.length);
		
		// No timeout is passed here, so the call uses sendCommand's own timeout.
		RfCardApdu.RfCardApduResponse response = super.sendCommand(new RfCardApdu(r));
		if(null == response){
			throw new NullPointerException("response is null!");
		}
		return response.getData();
	}

	@Override
	public byte[] call(byte[] apdu,long timeout, TimeUnit timeunit) {
		// Unlike transmitApdu, this exchange honours the caller's timeout.
		RfCardApdu.RfCardApduResponse response = super.sendCommand(new RfCardApdu(apdu),timeout, timeunit);
		if(null == response){
			throw new NullPointerException("response is null!");
		}
		byte[] data = response.getData();
		if(data==null){
			throw new NullPointerException("response is null!");
		}
		String dataHex=ISOUtils.hexString(data);
		// status word 61xx: more response data is available, fetch it
		if(data.length==2&&dataHex.startsWith("61")){
			// The second status byte is passed on as the length to fetch, e.g. reply 61 1A sends
			// 00C000001A. The follow-up runs under transmitApdu's timeout, not the one given to
			// call.
			return transmitApdu(new byte[]{data[1]});
		}
		// Every other reply, including the status word, is returned unchanged.
		return data;
	}

	@Override
	public byte[] preventConflict() {
		// Returns the serial number the reader reports from anticollision, which can then be
		// passed to chooseCard.
		CardSerialQuery.CardSerialResult result = super.sendCommand(new CardSerialQuery());
		if(null == result){
			throw new NullPointerException("response is null!");
		}
		return result.getSerial();
	}

	@Override
	public void chooseCard(byte[] serialNo) {
		super.sendCommand(new RfCardSerial(serialNo));
	}

	@Override
	public void storeKey(RFKeyMode rfKeyMode, int keyINO, byte[] rfKey) {
		// Stores the key in the reader under index keyINO for the given key mode.
		super.sendCommand(new KeyImportCommand(rfKeyMode,keyINO,rfKey));
	}

	@Override
	public void loadKey(RFKeyMode rfKeyMode, int keyINO) {
		// Selects a stored key by mode and index; authenticateByLoadedKey then uses it.
		super.sendCommand(new KeyModeSetCommand(rfKeyMode,keyINO));
	}
}
