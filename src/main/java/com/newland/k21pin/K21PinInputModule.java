/*
 * Drives a secure key and PIN-entry processor by building command objects and sending them through
 * the base module's send, sendWithTimeout and sendAsync helpers. The key-management methods each
 * send one command and turn any answer code other than "00" into a DeviceRTException, or into a
 * false or null return. The PIN-entry methods pick a request type from the key management type and
 * send it asynchronously, waiting three seconds longer than the on-device timeout. An anonymous
 * converter maps each device notification or final result to an event for the listener, and each
 * flow stores its request in the shared currentRequest field. getTusnData reads the terminal
 * serial through the native library and derives an eight-hex-digit check value from it with a
 * stored key, then restores the key owner.
 */
package com.newland.k21pin;

import android.content.Context;
import android.graphics.Point;
import android.newland.os.NlBuild;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.newland.driver.msg.pin.input.PinInputRequest;
import com.newland.driver.msg.pin.input.FixedPinInputRequest;
import com.newland.driver.msg.pin.input.BlueUtil;
import com.newland.driver.msg.pin.input.WorkingKeyCommand;
import com.newland.driver.msg.pin.input.RandomKeyboardCommand;
import com.newland.driver.msg.pin.input.KeyDeleteCommand;
import com.newland.driver.msg.key.MacCommand;
import com.newland.driver.msg.key.EncryptCommand;
import com.newland.pin.key.PinKeyIndex;
import com.newland.pin.key.DukptIndex;
import com.newland.driver.msg.key.LoadMainKeyCommand;
import com.newland.driver.msg.device.TusnQuery;
import com.newland.me.c.cardreader.K21CardReaderImpl;
import com.newland.mtype.Device;
import com.newland.mtype.DeviceInvokeException;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.EncryptAlgorithm;
import com.newland.mtype.module.common.pin.EncryptAlgorithm.KeyMode;
import com.newland.mtype.module.common.pin.EncryptResult;
import com.newland.mtype.module.common.pin.K21Pininput;
import com.newland.mtype.module.common.pin.K21PininutEvent;
import com.newland.mtype.module.common.pin.K21PininutEvent.PinState;
import com.newland.mtype.module.common.pin.KekUsingType;
import com.newland.mtype.module.common.pin.KeyManageType;
import com.newland.mtype.module.common.pin.KeySoundParams;
import com.newland.mtype.module.common.pin.KeyWorkingMode;
import com.newland.mtype.module.common.pin.KeyboardRandom;
import com.newland.mtype.module.common.pin.LoadPKResultCode;
import com.newland.mtype.module.common.pin.LoadPKType;
import com.newland.mtype.module.common.pin.MacAlgorithm;
import com.newland.mtype.module.common.pin.MacResult;
import com.newland.mtype.module.common.pin.PeripheralMonitor;
import com.newland.mtype.module.common.pin.PinConfirmType;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.module.common.pin.PinInputEvent.NotifyStep;
import com.newland.mtype.module.common.pin.TusnData;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtype.util.Dump;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.AsyncCommandSender;
import com.newland.mtypex.DeviceContext;
import com.newland.mtypex.command.CommandFuture;
import com.newland.mtypex.command.DeviceCommand;
import com.newland.ndk.NdkApiManager;
import com.newland.ndk.SecN;
import com.newland.ndk.h.ST_SEC_KCV_INFO;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the device handle and the screen metrics used to scale keyboard coordinates; all device
 * traffic goes through the inherited send helpers.
 */
public class K21PinInputModule extends BasePinModule implements K21Pininput {
	/**
	 * The same object that is passed to super; the serial-number fallbacks read
	 * getDeviceInfo().getSN() from it.
	 */
	public Device device;
	public DeviceLogger logger = DeviceLoggerFactory
			.getLogger(K21PinInputModule.class);

	/**
	 * Filled once in the constructor and never refreshed; loadRandomKeyboard divides by its
	 * widthPixels and heightPixels, so those must be nonzero.
	 */
	public DisplayMetrics displayMetrics;
	/**
	 * 取消密码输入时后台刷卡返回码
	 */
	public static final int SWIPE_CARD_CODE = 11;
	/**
	 * 取消密码输入时后台插ic返回码
	 */
	public static final int IC_CARD_CODE = 12;
	/**
	 * 取消密码输入
	 */
	public static final int CANCEL_CODE = 6;

	/**
	 * The default display's metrics are read here only once, so keyboard scaling keeps using the
	 * size seen at construction.
	 */
	public K21PinInputModule(DeviceContext deviceContext, Context context) {
		super(deviceContext);
		this.device = deviceContext;
		WindowManager wm = (WindowManager) context
				.getSystemService(context.WINDOW_SERVICE);
		displayMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(displayMetrics);
	}

	/**
	 * Static accessor, so code outside the instance can log through this module's logger.
	 */
	public static DeviceLogger getLogger(K21PinInputModule m) {
		return m.logger;
	}

	/**
	 * Each of these seven static helpers forwards to the inherited awaitResponse, and each PIN
	 * flow's converter calls its own helper, so they differ only in name.
	 */
	public static CommandFuture awaitFixedPinEvent(K21PinInputModule m,
			CommandFuture f) {
		return m.awaitResponse(f);
	}

	public static CommandFuture awaitFixedPinExtEvent(K21PinInputModule m,
			CommandFuture f) {
		return m.awaitResponse(f);
	}

	public static CommandFuture awaitPinEvent(K21PinInputModule m,
			CommandFuture f) {
		return m.awaitResponse(f);
	}

	public static CommandFuture awaitPinExtEvent(K21PinInputModule m,
			CommandFuture f) {
		return m.awaitResponse(f);
	}

	public static CommandFuture awaitSm4PinEvent(K21PinInputModule m,
			CommandFuture f) {
		return m.awaitResponse(f);
	}

	public static CommandFuture awaitPlainPinEvent(K21PinInputModule m,
			CommandFuture f) {
		return m.awaitResponse(f);
	}

	public static CommandFuture awaitOfflinePinEvent(K21PinInputModule m,
			CommandFuture f) {
		return m.awaitResponse(f);
	}

	/**
	 * Builds the serial first (native version check, a factory flag file or a device query), then,
	 * if a key exists at the fixed index, derives a four-byte check value from serial plus
	 * extendData. On any failure the serial is still returned, with a null check value.
	 */
	@Override
	public TusnData getTusnData(String extendData) {
		// n9 is fetched before the try so that the finally block can always reset the key owner,
		// including on every early return.
		NdkApiManager manager=NdkApiManager.getNdkApiManager();
		SecN n9=manager.getSecN();
		String h;
		String tusn=null;
		try{
			try{
				byte[] ver=new byte[16];
				// The library version is written into a zero-filled 16-byte buffer, and a return
				// of 0 means success.
				int r=manager.getSysN().NDK_Getlibver(ver);
				if(r==0){//判断ndk版本号
					// trim removes the trailing zero bytes as well as spaces, because they sort at
					// or below the space character.
					String ndkVer=new String(ver).trim();
					logger.debug("当前机器的ndk版本号为："+ndkVer);
					// The comparison is lexicographic, so "NDK_V1.0.07" sorts below "NDK_V1.0.08",
					// gives a positive result and takes this older path, just as any "mNDK"
					// version does.
					if(ndkVer.startsWith("mNDK") || "NDK_V1.0.08".compareToIgnoreCase(ndkVer)>0){//mNDK或低版本
						h=device.getDeviceInfo().getSN();
						// By default the serial is the fixed prefix followed by the device SN; the
						// flag file check below decides whether the prefix is kept.
						tusn = "00000304"+h;
						if(new File("/newland/factory/flag_sn_20").exists()){
							logger.debug("----------文件存在");
						}else{
							logger.debug("----------文件不存在");
							new TusnData("04", h, null);
							tusn = h;
						}
					}else{
						logger.debug("使用新方式");
						// Newer libraries ask the device itself for the serial via
						// getSerialNumber.
						tusn=getSerialNumber();
					}
				}else{
					// A failed version read falls back to the same SN-plus-flag-file rule as the
					// old-library path.
					logger.debug("获取ndk版本号失败"+r);
					h=device.getDeviceInfo().getSN();
					tusn = "00000304"+h;
					if(new File("/newland/factory/flag_sn_20").exists()){
						logger.debug("----------文件存在");
					}else{
						logger.debug("----------文件不存在");
						new TusnData("04", h, null);
						tusn = h;
					}
				}
			}catch(Exception e){
				// An exception while building the serial returns a result with a null serial and
				// no check value.
				e.printStackTrace();
				return new TusnData("04",null,null);
			}
			int re;
			// The key owner must be switched before the key queries below. If the switch fails,
			// the serial goes back without a check value, and the finally block still resets the
			// owner.
			re = n9.NDK_SecSetKeyOwner("_NL_TERM_MGR");
			if(re!=0){
				logger.error("切换人行21号表失败，固件不支持:"+re);
				return new TusnData("04", tusn, null);
			}
			ST_SEC_KCV_INFO kcvInfo=new ST_SEC_KCV_INFO();
			// The KCV call is used only as a presence test: its return code decides whether a key
			// exists, and the copied check bytes are not used after this.
			kcvInfo.nCheckMode=0;
			int r1 = n9.NDK_SecGetKcv((byte)0x44, (byte)0xff, kcvInfo);
			byte kcv[]=new byte[4];
			System.arraycopy(kcvInfo.sCheckBuf, 0, kcv, 0, 4);
			if(r1!=0){
				logger.debug("不存在密钥，未灌装密钥:"+r1);
				return new TusnData("04", tusn, null);
			}
			// buf starts zero-filled, so input shorter than 32 bytes is padded with 0x00. If
			// serial plus extendData encodes to more than 32 GBK bytes, arraycopy throws, and the
			// outer catch returns the serial with a null value.
			byte[] buf=new byte[32];//mab数据;
			byte[] sKey=new byte[16];//加密bock数据;
			h=tusn+extendData;
			byte[] b=h.getBytes("GBK");
			System.arraycopy(b, 0, buf, 0, b.length);
			logger.debug("a)由[硬件序列号+加密随机因子]构成MAC ELEMEMENT BLOCK（MAB）硬件序列号20+加密随机因子6:"+ISOUtils.hexString(buf));
			// The two 16-byte halves are XORed together. If the input fits in 16 bytes, bytes 16
			// to 31 are zero and sKey equals the first 16 bytes.
			for(int i=0;i<sKey.length;i++){
				sKey[i] = (byte)(buf[i]^buf[i+16]);
			}
			logger.debug("b)按每16个字节做异或，如果最后不满16个字节，则添加0X00:"+ISOUtils.hexString(sKey));
			// The 16-byte block becomes its hex text; the later loop reads temp up to index 31, so
			// this relies on two characters per byte, giving 32 ASCII bytes.
			byte[] temp = ISOUtils.hexString(sKey).getBytes();
			logger.debug("c)将异或运算后的最后16个字节（RESULT BLOCK）转换成32 个HEXDECIMAL:"+ISOUtils.hexString(temp));
			byte[] d_temp = new byte[16];
			byte[] re_sKey = new byte[16];
			// Only the first 16 hex characters go into the first cipher call.
			System.arraycopy(temp, 0, d_temp, 0, d_temp.length);
			int result = n9.NDK_SecCalcDes((byte)0x44, (byte)0xFF, d_temp, 16, re_sKey, (byte)16);
			if(result==0){
				logger.debug("d)取前16 个字节用SM4加密:"+ISOUtils.hexString(re_sKey));
				Arrays.fill(sKey, (byte)0x00);
				// The cipher output is XORed with hex characters 16 to 31 to form the second input
				// block.
				for(int i=0;i<sKey.length;i++){
					sKey[i] = (byte)(re_sKey[i]^temp[i+16]);
				}
				logger.debug("e)将加密后的结果与后16个字节异或:"+ISOUtils.hexString(sKey));
				Arrays.fill(re_sKey, (byte) 0);
				// The same key index is used again on the XORed block; re_sKey was zeroed first so
				// no bytes from the first output can remain.
				int result1 = n9.NDK_SecCalcDes((byte)0x44, (byte)0xff, sKey, 16, re_sKey, (byte)16);
				if(result1==0){
					logger.debug("f)用异或的结果TEMP BLOCK 再进行一次SM4密钥算法运算:"+ISOUtils.hexString(re_sKey));
					// Only the first 8 hex characters, that is the first 4 bytes of the final
					// block, become the check value.
					String encrypted = ISOUtils.hexString(re_sKey).substring(0, 8);
					return new TusnData("04", tusn, encrypted);
				}
			}
			// Reached when either cipher call returns nonzero.
			logger.error("人行密钥存在但加密失败!");
			return new TusnData("04", tusn, null);
		}catch(Exception e){
			e.printStackTrace();
			return new TusnData("04",tusn,null);
		}finally{
			// Runs on every exit path, including the inner catch's return, and restores the shared
			// owner "*" whatever the earlier switch returned.
			logger.debug("####还原共享密钥区");
			n9.NDK_SecSetKeyOwner("*");
		}
	}

	/**
	 * With null checkData this delegates to the five-argument overload. Otherwise it sends only
	 * for ENCRYPT_TMK or MAIN_KEY with exactly 8 check bytes, and any other combination returns
	 * null without touching the device.
	 */
	@Override
	public byte[] loadMainKey(KekUsingType loadKeyType, int mkIndex,
			byte[] encryedMainKey, byte[] mainKeyKcv, int checkMode, byte[] checkData) {
		if(checkData==null){
			return loadMainKey(loadKeyType, mkIndex, encryedMainKey, mainKeyKcv, checkMode);
		}
		// Indexes above 255 are rejected before any command is built; the same limit guards the
		// working-key loaders on pkIndex.
		if (mkIndex > 0xff) {
			throw new DeviceRTException(-103,
					"load main key failed: Index greater than 255");
		}

		if((loadKeyType==KekUsingType.ENCRYPT_TMK || loadKeyType==KekUsingType.MAIN_KEY) && checkData.length==8){
			// Blocks for up to five seconds for the device response.
			LoadMainKeyCommand.Response resp = (LoadMainKeyCommand.Response) sendWithTimeout(
					new LoadMainKeyCommand(loadKeyType, mkIndex,
							encryedMainKey, mainKeyKcv, checkMode,checkData), 5,
					TimeUnit.SECONDS);
			String answerCode = resp.getAnswerCode();
			if (!"00".equals(answerCode)) {
				// Answer codes 41, 43, 45 and 46 get a readable reason and any other non-"00" code
				// is reported as "Error"; in every case a DeviceRTException with code -103 is
				// thrown.
				String error = "41".equals(answerCode) ? "Kcv error" : "43"
						.equals(answerCode) ? "Invalid index" : "45"
						.equals(answerCode) ? "Mainkey data length error"
						: "46".equals(answerCode) ? "Invalid TR31 format"
								: "Error";
				throw new DeviceRTException(-103,
						"load main key failed: AnswerCode = " + answerCode
								+ ",ERROR = " + error);
			}
			// On success the device's key check data is logged as hex and returned to the caller.
			byte[] keyCheck = resp.getKeyData();
			logger.debug("load mk check:" + Dump.getHexDump(keyCheck));
			return keyCheck;
		}
		return null;
	}

	/**
	 * Sends the MAC command in one blocking call; a non-"00" answer throws, otherwise the
	 * response's MacResult is returned as is.
	 */
	@Override
	public MacResult calcMac(MacAlgorithm algorithm, KeyManageType keyType,
                             WorkingKey key, byte[] dataIn, byte[] ksn) {
		MacCommand.Response resp_ = (MacCommand.Response) send(new MacCommand(
                algorithm, keyType, key, dataIn, ksn));
		String answerCode = resp_.getAnswerCode();
		if (!"00".equals(answerCode)) {
			String error = "41".equals(answerCode) ? "Kcv error" : "43"
					.equals(answerCode) ? "Invalid index" : "45"
					.equals(answerCode) ? "Mainkey data length error"
					: "46".equals(answerCode) ? "Invalid TR31 format"
							: "Error";
			throw new DeviceRTException(-103, "calcMac failed: AnswerCode = "
					+ answerCode + "，ERROR = " + error);
		}
		return resp_.getMacResult();
	}

	@Override
	public EncryptResult encryptData(EncryptAlgorithm mode,
                                     WorkingKey key, byte[] ksn, byte[] dataIn) {
		if (mode == null) {
			throw new IllegalArgumentException(
					"Encryption algorithm cannot be empty!");
		}
		// The low nibble selects the block mode: 0x02 for ECB and 0x01 for any other mode.
		byte enctryptModel = (byte) (mode.getKeyMode() == KeyMode.ECB ? 0x02
				: 0x01);
		// The high nibble selects the algorithm. For example SM4 with ECB gives 0x02 | 0x40 =
		// 0x42, and DUKPT with a non-ECB mode gives 0x01 | 0x50 = 0x51.
		switch (mode.getAlgorithm()) {
		case STANDARD:
			enctryptModel |= 0x00;
			break;
		case HANYIN:
			enctryptModel |= 0x10;
			break;
		case DOUBLE_DISPERSE:
			enctryptModel |= 0x20;
			break;
		case UMS:
			enctryptModel |= 0x30;
			break;
		case SM4:
			enctryptModel |= 0x40;
			break;
		case DUKPT:
			enctryptModel |= 0x50;
			break;
		default:
			throw new IllegalArgumentException(
					"not support this encryption algorithm!");
		}
		EncryptCommand.Response resp_ = (EncryptCommand.Response) send(new EncryptCommand(
				key, enctryptModel, ksn, dataIn));
		String answerCode = resp_.getAnswerCode();
		if (!"00".equals(answerCode)) {
			String error = "41".equals(answerCode) ? "Kcv error" : "43"
					.equals(answerCode) ? "Invalid index" : "45"
					.equals(answerCode) ? "Mainkey data length error"
					: "46".equals(answerCode) ? "Invalid TR31 format"
							: "Error";
			throw new DeviceRTException(-103, "encrypt failed: AnswerCode = "
					+ answerCode + "，ERROR=" + error);
		}
		// Both the output data and the KSN from the response are returned, so a DUKPT caller
		// receives the KSN that was used.
		return new EncryptResult(resp_.getData(), resp_.getKsn());
	}

	@Override
	public LoadPKResultCode loadPublicKey(LoadPKType loadPKType,
                                          int rsaBlockNO, String caIndex, byte[] modLeng,
                                          byte[] modulus, byte[] exponent, byte[] checkValue) {
		// Adds nothing; the base module's implementation does the work.
		return super.loadPublicKey(loadPKType, rsaBlockNO, caIndex, modLeng, modulus, exponent, checkValue);
	}

	/**
	 * Always loads in KeyWorkingMode.ENCRYPT; use the overload that takes a KeyWorkingMode to
	 * choose another mode.
	 */
	@Override
	public byte[] loadWorkingKey(WorkingKeyType keyType, int mkIndex,
			int pkIndex, byte[] encryedWorkingKey, byte[] workingKeyCheck) {
		if (pkIndex > 0xff) {
			throw new DeviceRTException(-103,
					"load working key failed: Index greater than 255");
		}

		WorkingKeyCommand.Response resp_ = (WorkingKeyCommand.Response) send(new WorkingKeyCommand(
				KeyWorkingMode.ENCRYPT, keyType, mkIndex, pkIndex, encryedWorkingKey, workingKeyCheck));
		String answerCode = resp_.getAnswerCode();
		if (!"00".equals(answerCode)) {
			// The working-key loaders also map answer code 47 to a key-record read error.
			String error = "41".equals(answerCode) ? "Kcv error" : "43"
					.equals(answerCode) ? "Invalid index" : "45"
					.equals(answerCode) ? "Mainkey data length error" : "46"
					.equals(answerCode) ? "Invalid TR31 format" : "47"
					.equals(answerCode) ? "Read key records error"
					: "Error";
			throw new DeviceRTException(-103,
					"load working key failed: AnswerCode = " + answerCode
							+ "，ERROR=" + error);
		}
		return resp_.getKeyData();
	}

	@Override
	public byte[] loadWorkingKey(WorkingKeyType keyType, int mkIndex,
			int pkIndex, byte[] encryedWorkingKey, byte[] workingKeyCheck,byte[] checkData) {
		// Null checkData falls back to the overload without check data.
		if(checkData==null){
			return loadWorkingKey(keyType, mkIndex, pkIndex, encryedWorkingKey, workingKeyCheck);
		}
		if (pkIndex > 0xff) {
			throw new DeviceRTException(-103,
					"load working key failed: Index greater than 255");
		}
		// Sends when the key type is data, PIN or MAC, or when checkData is exactly 8 bytes; any
		// other key type with other lengths returns null and sends nothing.
		if(keyType==WorkingKeyType.DATAENCRYPT || keyType==WorkingKeyType.PININPUT || keyType==WorkingKeyType.MAC || checkData.length==8){
			WorkingKeyCommand.Response resp_ = (WorkingKeyCommand.Response) send(new WorkingKeyCommand(
					KeyWorkingMode.ENCRYPT,keyType, mkIndex, pkIndex, encryedWorkingKey, workingKeyCheck,checkData));
			String answerCode = resp_.getAnswerCode();
			if (!"00".equals(answerCode)) {
				String error = "41".equals(answerCode) ? "Kcv error" : "43"
						.equals(answerCode) ? "Invalid index" : "45"
						.equals(answerCode) ? "Mainkey data length error" : "46"
						.equals(answerCode) ? "Invalid TR31 format" : "47"
						.equals(answerCode) ? "Read key records error"
						: "Error";
				throw new DeviceRTException(-103,
						"load working key failed: AnswerCode = " + answerCode
								+ "，ERROR=" + error);
			}
			return resp_.getKeyData();
		}
		return null;
	}

	/**
	 * Like the other delete methods, any exception becomes false, so the cause is not passed on;
	 * this overload passes keystore as false.
	 */
	@Override
	public boolean deleteMainKey(int mkIndex) {
		try {
			send(KeyDeleteCommand.mainKey(mkIndex, false));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public boolean deleteMainKey(int mkIndex, boolean keystore) {
		try {
			send(KeyDeleteCommand.mainKey(mkIndex, keystore));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Deletes one working key of the given type at pkIndex, returning false if the send throws.
	 */
	@Override
	public boolean deleteWorkingKey(WorkingKeyType keyType, int pkIndex) {
		try {
			send(KeyDeleteCommand.workingKey(keyType, pkIndex));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public boolean deleteKeyStore() {
		try {
			send(KeyDeleteCommand.keyStore());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public boolean deleteIndexKey() {
		try {
			send(KeyDeleteCommand.indexKey());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Returns null either when the send throws (the trace is printed) or when no response object
	 * comes back.
	 */
	@Override
	public byte[] getDukptKsn(int mkIndex) {
		try {
			PinKeyIndex.KsnResult resp_ = (PinKeyIndex.KsnResult) send(new PinKeyIndex(
					mkIndex));
			if (resp_ != null) {
				return resp_.getKsn();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * True means only that the send did not throw; the response is not examined.
	 */
	@Override
	public boolean ksnIncrease(int mkIndex) {
		try {
			send(new DukptIndex(mkIndex));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The timeout is truncated to whole seconds, so 1500 ms becomes 1 s and anything under a
	 * second becomes 0, which is passed to the device.
	 */
	@Override
	public void startStandardOfflinePinInput(int index,
                                             byte[] expectedPinLen, PinConfirmType confirmType, long timeout,
                                             TimeUnit unit, byte[] accountInfo,
                                             byte[] randomData, final DeviceEventListener<K21PininutEvent> listener) {
		int sec = (int) unit.toSeconds(timeout);
		final PinInputRequest req = new PinInputRequest(index, confirmType,
				sec, expectedPinLen, accountInfo, randomData);
		// The host waits three seconds longer than the device's own timer, so the device's timeout
		// result can arrive before the host gives up.
		sendAsync(req, sec + 3, TimeUnit.SECONDS, listener,
				new AsyncCommandSender.ResultConverter() {

					// Runs on each response from the async sender and never throws: failures are
					// returned as error events to the listener.
					public K21PininutEvent convert(CommandFuture future) {
						try {
							CommandFuture f = awaitOfflinePinEvent(
									K21PinInputModule.this, future);
							K21PininutEvent event;
							// A null future, such as an expired wait, becomes an empty event.
							if (f == null) {
								event = new K21PininutEvent();
							} else if (f instanceof PinInputRequest.Notification) {
								PinInputRequest.Notification noti = (PinInputRequest.Notification) f;
								// Key notifications: 0x0d is Enter and 0x0a is Backspace; any
								// other code becomes an error event carrying the code in hex.
								if (noti.getCode() == 0x0d) {
									event = new K21PininutEvent(NotifyStep.ENTER);
								} else if (noti.getCode() == 0x0a) {
									event = new K21PininutEvent(
											NotifyStep.BACKSPACE);
								} else {
									DeviceInvokeException e = new DeviceInvokeException(
											"unknown notification type!"
													+ Dump.getHexDump(new byte[] { (byte) noti
															.getCode() }));
									event = new K21PininutEvent(e);
								}
							} else {
								PinInputRequest.Result result = (PinInputRequest.Result) f;
								// Final results are checked in order: cancel (6), card swiped
								// (11), IC card inserted (12), and only then a PIN result.
								if (CANCEL_CODE == result.getReturnCode()) {
									logger.debug("user cancel input:return code:"
											+ result.getReturnCode());
									event = new K21PininutEvent();
								}else if(SWIPE_CARD_CODE == result.getReturnCode()){
									event = new K21PininutEvent(PinState.SWIPCARD, -1, null, null);
								} else if(IC_CARD_CODE == result.getReturnCode()) {
									event = new K21PininutEvent(PinState.ICCARD, -1, null, null);
									// Marks the IC reader as the last reader type so that the card
									// reader module knows an IC card was inserted during PIN
									// entry.
									K21CardReaderImpl cardReaderModule = getOwner().getStandardModule(ModuleType.COMMON_CARDREADER);
									cardReaderModule.setLastReaderTypes(new ModuleType[] { ModuleType.COMMON_ICCARDREADER });
								} else {
									// Only this flow replaces a missing PIN block with 8 zero
									// bytes, so listeners here never receive a null block.
									byte[] pinblock = result.getPinBlock();
									if(pinblock == null) {
										pinblock = new byte[8];
									}
									event = new K21PininutEvent(result.getLength(),pinblock, result.getKsn());
								}
							}
							return event;
						} catch (Exception e) {
							K21PininutEvent event = new K21PininutEvent(e);
							return event;
						}
					}

					@Override
					public DeviceEvent toEvent(CommandFuture future) {
						return convert(future);
					}

				});
		// currentRequest is set only after sendAsync returns.
		currentRequest = req;
	}

	@Override
	public PinInputEvent startStandardPinInput(WorkingKey key,
			KeyManageType keyType, AccountInputType accountType,
			String accountInfo, int inputLeng, byte[] randomData,
			boolean cancelAble, String prompt, long timeout, TimeUnit unit) {
		int sec = (int) unit.toSeconds(timeout);
		// send is the host-side wait: the device timeout in seconds plus three.
		int send = sec + 3;

		if (KeyManageType.FIXED.equals(keyType)) {
			FixedPinInputRequest req = new FixedPinInputRequest(key, keyType,
					accountType, accountInfo, inputLeng, randomData,
					cancelAble ? PinConfirmType.ENABLE_ENTER
							: PinConfirmType.DISABLE_ENTER, prompt, sec, null,
					null, null);
			// currentRequest is set before the call because sendWithTimeout blocks until the
			// device answers.
			currentRequest = req;
			CommandFuture f = sendWithTimeout(req, send, TimeUnit.SECONDS);
			// A null future, for example after a timeout, gives a null result, just as a cancel
			// does.
			if (f == null) {
				return null;
			}
			// A notification does not leave this if and falls through to the log and the final
			// null return.
			if (f instanceof FixedPinInputRequest.Notification) {

			} else {
				FixedPinInputRequest.Result result = (FixedPinInputRequest.Result) f;
				if (CANCEL_CODE == result.getReturnCode()) {
					logger.debug("user cancel input:return code:"
							+ result.getReturnCode());
					return null;
				}
				return new PinInputEvent(result.getLength(),
					result.getPinBlock(), result.getKsn());
			}
		} else {
			// This request takes a trailing -1, whereas the plain-PIN flow passes 1 in the same
			// position.
			PinInputRequest req = new PinInputRequest(key, keyType, accountType,
					accountInfo, inputLeng, randomData,
					cancelAble ? PinConfirmType.ENABLE_ENTER
							: PinConfirmType.DISABLE_ENTER, prompt, sec, null,
					null, null,-1);
			currentRequest = req;
			CommandFuture f = sendWithTimeout(req, send, TimeUnit.SECONDS);
			if (f == null) {
				return null;
			}
			if (f instanceof PinInputRequest.Notification) {

			} else {
				PinInputRequest.Result result = (PinInputRequest.Result) f;
				if (CANCEL_CODE == result.getReturnCode()) {
					logger.debug("user cancel input:return code:"
							+ result.getReturnCode());
					return null;
				}
				return new PinInputEvent(result.getLength(),
						result.getPinBlock(), result.getKsn());
			}
		}
		// Reached only when the device answered with a key notification rather than a final
		// result.
		logger.debug("not support notification using blocking method!");
		return null;
	}

	@Override
	public void startStandardPinInput(WorkingKey key, KeyManageType keyType,
			AccountInputType accountType, String accountInfo, int inputLeng,
			byte[] randomData, boolean cancelAble, String prompt, long timeout,
			TimeUnit unit, final DeviceEventListener<PinInputEvent> listener) {
		int sec = (int) unit.toSeconds(timeout);
		int send = sec + 3;
		// Each branch picks both the request type and its matching converter, and one sendAsync
		// call below sends whichever was chosen.
		DeviceCommand req;
		AsyncCommandSender.ResultConverter callback;
		
		if (KeyManageType.FIXED.equals(keyType)) {
			req = new FixedPinInputRequest(key, keyType,
					accountType, accountInfo, inputLeng, randomData,
					cancelAble ? PinConfirmType.ENABLE_ENTER
							: PinConfirmType.DISABLE_ENTER, prompt, sec, null,
					null, null);
			callback = new AsyncCommandSender.ResultConverter() {
				@Override
				public DeviceEvent toEvent(CommandFuture future) {
					return convert(future);
				}

				public PinInputEvent convert(CommandFuture future) {
					try {
						CommandFuture f = awaitFixedPinEvent(
								K21PinInputModule.this, future);
						PinInputEvent event;
						if (f == null) {
							event = new PinInputEvent();
						} else if (f instanceof FixedPinInputRequest.Notification) {
							FixedPinInputRequest.Notification noti = (FixedPinInputRequest.Notification) f;
							// Unlike the offline and plain flows, these converters also map 0x0f,
							// the soft-keyboard clear key, to CLEAR.
							if (noti.getCode() == 0x0d) {
								event = new PinInputEvent(NotifyStep.ENTER);
							} else if (noti.getCode() == 0x0a) {
								event = new PinInputEvent(NotifyStep.BACKSPACE);
							} else if (noti.getCode() == 0x0f) {//软键盘清除密码时，按清除键通知
								event = new K21PininutEvent(NotifyStep.CLEAR);
							}  else {
								DeviceInvokeException e = new DeviceInvokeException(
										"unknown notification type!"
												+ Dump.getHexDump(new byte[] { (byte) noti
														.getCode() }));
								event = new PinInputEvent(e);
							}
						} else {
							FixedPinInputRequest.Result result = (FixedPinInputRequest.Result) f;
							if (CANCEL_CODE == result.getReturnCode()) {
								logger.debug("user cancel input:return code:"
										+ result.getReturnCode());
								event = new PinInputEvent();
							} else {
								// Unlike the offline flow, the PIN block is passed on unchanged
								// even when it is null.
								event = new PinInputEvent(result.getLength(),
										result.getPinBlock(), result.getKsn());
							}
						}
						return event;
					} catch (Exception e) {
						PinInputEvent event = new PinInputEvent(e);
						return event;
					}

				}
			};
		} else {
			req = new PinInputRequest(key, keyType, accountType,
					accountInfo, inputLeng, randomData,
					cancelAble ? PinConfirmType.ENABLE_ENTER
							: PinConfirmType.DISABLE_ENTER, prompt, sec, null,
					null, null,-1);
			callback = new AsyncCommandSender.ResultConverter() {

				@Override
				public DeviceEvent toEvent(CommandFuture future) {
					return convert(future);
				}

				public PinInputEvent convert(CommandFuture future) {
					try {
						CommandFuture f = awaitPinEvent(K21PinInputModule.this,
								future);
						PinInputEvent event;
						if (f == null) {
							event = new PinInputEvent();
						} else if (f instanceof PinInputRequest.Notification) {
							PinInputRequest.Notification noti = (PinInputRequest.Notification) f;
							if (noti.getCode() == 0x0d) {
								event = new PinInputEvent(NotifyStep.ENTER);
							} else if (noti.getCode() == 0x0a) {
								event = new PinInputEvent(NotifyStep.BACKSPACE);
							} else if (noti.getCode() == 0x0f) {//软键盘清除密码时，按清除键通知
								event = new PinInputEvent(NotifyStep.CLEAR);
							}  
							else {
								DeviceInvokeException e = new DeviceInvokeException(
										"unknown notification type!"
												+ Dump.getHexDump(new byte[] { (byte) noti
														.getCode() }));
								event = new PinInputEvent(e);
							}
						} else {
							PinInputRequest.Result result = (PinInputRequest.Result) f;
							if (CANCEL_CODE == result.getReturnCode()) {
								logger.debug("user cancel input:return code:"
										+ result.getReturnCode());
								event = new PinInputEvent();
							} else {
								event = new PinInputEvent(result.getLength(),
										result.getPinBlock(), result.getKsn());
							}
						}
						return event;
					} catch (Exception e) {
						PinInputEvent event = new PinInputEvent(e);
						return event;
					}

				}

			};
		}
		// The wait is sec + 3 seconds, and currentRequest is set after sending, as in the offline
		// flow.
		sendAsync(req, send, TimeUnit.SECONDS, listener, callback);
		currentRequest = req;
	}

	/**
	 * Always sends an MKSK request with UNUSE_ACCOUNT and a null account string; the raw
	 * accountInfo bytes go in a later argument, and the trailing flag is 1.
	 */
	@Override
	public void startStandardPlainPinInput(String prompt,
			WorkingKey clssMainKey, int expectedPinLen,
			byte[] accountInfo,byte[] randomData, PinConfirmType confirmType,
                                           long timeout, TimeUnit unit, KeySoundParams ksp,
                                           PeripheralMonitor[] pms, final DeviceEventListener<K21PininutEvent> listener) {
		int sec = (int) unit.toSeconds(timeout);
		PinInputRequest req;

		req = new PinInputRequest(clssMainKey, KeyManageType.MKSK,
				AccountInputType.UNUSE_ACCOUNT,
				null, expectedPinLen, randomData,
				confirmType, prompt, sec, ksp, pms, accountInfo,1);
		sendAsync(req, sec + 3, TimeUnit.SECONDS, listener,
				new AsyncCommandSender.ResultConverter() {

					public K21PininutEvent convert(CommandFuture future) {
						try {
							CommandFuture f = awaitPlainPinEvent(
									K21PinInputModule.this, future);
							K21PininutEvent event;
							if (f == null) {
								event = new K21PininutEvent();
							} else if (f instanceof PinInputRequest.Notification) {
								PinInputRequest.Notification noti = (PinInputRequest.Notification) f;
								// This flow has no 0x0f mapping, so a clear-key notification
								// arrives as an error event.
								if (noti.getCode() == 0x0d) {
									event = new K21PininutEvent(NotifyStep.ENTER);
								} else if (noti.getCode() == 0x0a) {
									event = new K21PininutEvent(
											NotifyStep.BACKSPACE);
								} else {
									DeviceInvokeException e = new DeviceInvokeException(
											"unknown notification type!"
													+ Dump.getHexDump(new byte[] { (byte) noti
															.getCode() }));
									event = new K21PininutEvent(e);
								}
							} else {
								PinInputRequest.Result result = (PinInputRequest.Result) f;
								if (CANCEL_CODE == result.getReturnCode()) {
									logger.debug("user cancel input:return code:"
											+ result.getReturnCode());
									event = new K21PininutEvent();
								}else if(SWIPE_CARD_CODE == result.getReturnCode()){
									event = new K21PininutEvent(PinState.SWIPCARD, -1, null, null);
								} else if(IC_CARD_CODE == result.getReturnCode()) {
									// As in the other flows, an IC insertion also updates the card
									// reader module's last reader types.
									event = new K21PininutEvent(PinState.ICCARD, -1, null, null);
									K21CardReaderImpl cardReaderModule = getOwner().getStandardModule(ModuleType.COMMON_CARDREADER);
									cardReaderModule.setLastReaderTypes(new ModuleType[] { ModuleType.COMMON_ICCARDREADER });
								} else {
									event = new K21PininutEvent(result.getLength(),
											result.getPinBlock(), result.getKsn());
								}
							}
							return event;
						} catch (Exception e) {
							K21PininutEvent event = new K21PininutEvent(e);
							return event;
						}
					}

					@Override
					public DeviceEvent toEvent(CommandFuture future) {
						return convert(future);
					}

				});
		currentRequest = req;
	}

	/**
	 * Extended entry with key-sound and peripheral settings. It sends a FixedPinInputRequest for
	 * FIXED keys, a BlueUtil request for SM4 and a PinInputRequest otherwise, and each converter
	 * maps Enter, Backspace, Clear, cancel, swipe and IC results the same way.
	 */
	@Override
	public void startStandardPinInput(String prompt, WorkingKey key,
			KeyManageType keyType, AccountInputType accountType, String accountInfo, int inputLeng,
			byte[] pinVerifyData, byte[] randomData, PinConfirmType confirmType,
                                      long timeout, TimeUnit unit, KeySoundParams ksp,
                                      PeripheralMonitor[] pms, final DeviceEventListener<K21PininutEvent> listener) {
		int sec = (int) unit.toSeconds(timeout);
		int send = sec + 3;
		// A null accountInfo is accepted only with UNUSE_ACCOUNT; any other account type throws
		// DeviceRTException -113 before anything is sent.
		if(accountInfo == null){
			if(accountInfo != null || accountType != AccountInputType.UNUSE_ACCOUNT){
				throw new DeviceRTException(-113,
						"startstandardPininput failed:acctSymbol is null");
			}
		}

		if (KeyManageType.FIXED.equals(keyType)) {
			final FixedPinInputRequest req = new FixedPinInputRequest(key, keyType,
					accountType, accountInfo, inputLeng, randomData,
					confirmType, prompt, sec, ksp,
					pms, pinVerifyData);

			sendAsync(req, send, TimeUnit.SECONDS, listener,
					new AsyncCommandSender.ResultConverter() {

						public K21PininutEvent convert(CommandFuture future) {
							try {
								CommandFuture f = awaitFixedPinExtEvent(
										K21PinInputModule.this, future);
								K21PininutEvent event;
								if (f == null) {
									event = new K21PininutEvent();
								} else if (f instanceof FixedPinInputRequest.Notification) {
									FixedPinInputRequest.Notification noti = (FixedPinInputRequest.Notification) f;
									if (noti.getCode() == 0x0d) {
										event = new K21PininutEvent(NotifyStep.ENTER);
									} else if (noti.getCode() == 0x0a) {
										event = new K21PininutEvent(
												NotifyStep.BACKSPACE);
									} else if (noti.getCode() == 0x0f) {//软键盘清除密码时，按清除键通知
										event = new K21PininutEvent(NotifyStep.CLEAR);
									} else {
										DeviceInvokeException e = new DeviceInvokeException(
												"unknown notification type!"
														+ Dump.getHexDump(new byte[] { (byte) noti
																.getCode() }));
										event = new K21PininutEvent(e);
									}
								} else {
									FixedPinInputRequest.Result result = (FixedPinInputRequest.Result) f;
									// The length, PIN block and KSN of each fixed-key result are
									// logged before the return code is checked.
									logger.debug("len="+result.getLength()+"pinblock="+result.getPinBlock()+"ksn="+result.getKsn());
									if (CANCEL_CODE == result.getReturnCode()) {
										logger.debug("user cancel input:return code:"
												+ result.getReturnCode());
										event = new K21PininutEvent();
									} else if(SWIPE_CARD_CODE == result.getReturnCode()){
										event = new K21PininutEvent(PinState.SWIPCARD, -1, null, null);
									} else if(IC_CARD_CODE == result.getReturnCode()) {
										event = new K21PininutEvent(PinState.ICCARD, -1, null, null);
										K21CardReaderImpl cardReaderModule = getOwner().getStandardModule(ModuleType.COMMON_CARDREADER);
										cardReaderModule.setLastReaderTypes(new ModuleType[] { ModuleType.COMMON_ICCARDREADER });
									} else {
										event = new K21PininutEvent(result.getLength(),
												result.getPinBlock(), result.getKsn());
									}
								}
								return event;
							} catch (Exception e) {
								K21PininutEvent event = new K21PininutEvent(e);
								return event;
							}
						}

						@Override
						public DeviceEvent toEvent(CommandFuture future) {
							return convert(future);
						}

					});
			currentRequest = req;
		}else{
			DeviceCommand req = null;
			// SM4 keys use the BlueUtil request type, whose Notification and Result classes the
			// converter below checks.
			if(KeyManageType.SM4.equals(keyType)){
				req = new BlueUtil(key, keyType,
						accountType, accountInfo, inputLeng, randomData,
						confirmType, prompt, sec, ksp,
						pms, pinVerifyData,-1);
				sendAsync(req, send, TimeUnit.SECONDS, listener,
						new AsyncCommandSender.ResultConverter() {

							public K21PininutEvent convert(CommandFuture future) {
								try {
									CommandFuture f = awaitSm4PinEvent(
											K21PinInputModule.this, future);
									K21PininutEvent event;
									if (f == null) {
										event = new K21PininutEvent();
									} else if (f instanceof BlueUtil.Notification) {
										BlueUtil.Notification noti = (BlueUtil.Notification) f;
										if (noti.getCode() == 0x0d) {
											event = new K21PininutEvent(NotifyStep.ENTER);
										} else if (noti.getCode() == 0x0a) {
											event = new K21PininutEvent(
													NotifyStep.BACKSPACE);
										} else if (noti.getCode() == 0x0f) {//软键盘清除密码时，按清除键通知
											event = new K21PininutEvent(NotifyStep.CLEAR);
										} else {
											DeviceInvokeException e = new DeviceInvokeException(
													"unknown notification type!"
															+ Dump.getHexDump(new byte[] { (byte) noti
																	.getCode() }));
											event = new K21PininutEvent(e);
										}
									} else {
										BlueUtil.Result result = (BlueUtil.Result) f;
										if (CANCEL_CODE == result.getReturnCode()) {
											logger.debug("user cancel input:return code:"
													+ result.getReturnCode());
											event = new K21PininutEvent();
										} else if(SWIPE_CARD_CODE == result.getReturnCode()){
											event = new K21PininutEvent(PinState.SWIPCARD, -1, null, null);
										} else if(IC_CARD_CODE == result.getReturnCode()) {
											event = new K21PininutEvent(PinState.ICCARD, -1, null, null);
											K21CardReaderImpl cardReaderModule = getOwner().getStandardModule(ModuleType.COMMON_CARDREADER);
											cardReaderModule.setLastReaderTypes(new ModuleType[] { ModuleType.COMMON_ICCARDREADER });
										} else {
											event = new K21PininutEvent(result.getLength(),
													result.getPinBlock(), result.getKsn());
										}
									}
									return event;
								} catch (Exception e) {
									K21PininutEvent event = new K21PininutEvent(e);
									return event;
								}
							}

							@Override
							public DeviceEvent toEvent(CommandFuture future) {
								return convert(future);
							}

						});
			}else{
				// All key types other than FIXED and SM4 fall back to the general PinInputRequest
				// with a trailing -1.
				req = new PinInputRequest(key, keyType, accountType,
						accountInfo, inputLeng, randomData,
						confirmType, prompt, sec, ksp,
						pms, pinVerifyData,-1);
				sendAsync(req, send, TimeUnit.SECONDS, listener,
						new AsyncCommandSender.ResultConverter() {

							public K21PininutEvent convert(CommandFuture future) {
								try {
									CommandFuture f = awaitPinExtEvent(
											K21PinInputModule.this, future);
									K21PininutEvent event;
									if (f == null) {
										event = new K21PininutEvent();
									} else if (f instanceof PinInputRequest.Notification) {
										PinInputRequest.Notification noti = (PinInputRequest.Notification) f;
										if (noti.getCode() == 0x0d) {
											event = new K21PininutEvent(NotifyStep.ENTER);
										} else if (noti.getCode() == 0x0a) {
											event = new K21PininutEvent(
													NotifyStep.BACKSPACE);
										} else if (noti.getCode() == 0x0f) {//软键盘清除密码时，按清除键通知
											event = new K21PininutEvent(NotifyStep.CLEAR);
										} else {
											DeviceInvokeException e = new DeviceInvokeException(
													"unknown notification type!"
															+ Dump.getHexDump(new byte[] { (byte) noti
																	.getCode() }));
											event = new K21PininutEvent(e);
										}
									} else {
										PinInputRequest.Result result = (PinInputRequest.Result) f;
										if (CANCEL_CODE == result.getReturnCode()) {
											logger.debug("user cancel input:return code:"
													+ result.getReturnCode());
											event = new K21PininutEvent();
										} else if(SWIPE_CARD_CODE == result.getReturnCode()){
											event = new K21PininutEvent(PinState.SWIPCARD, -1, null, null);
										} else if(IC_CARD_CODE == result.getReturnCode()) {
											event = new K21PininutEvent(PinState.ICCARD, -1, null, null);
											K21CardReaderImpl cardReaderModule = getOwner().getStandardModule(ModuleType.COMMON_CARDREADER);
											cardReaderModule.setLastReaderTypes(new ModuleType[] { ModuleType.COMMON_ICCARDREADER });
										} else {
											event = new K21PininutEvent(result.getLength(),
													result.getPinBlock(), result.getKsn());
										}
									}
									return event;
								} catch (Exception e) {
									K21PininutEvent event = new K21PininutEvent(e);
									return event;
								}
							}

							@Override
							public DeviceEvent toEvent(CommandFuture future) {
								return convert(future);
							}

						});
			}
			// Set after sendAsync for both the SM4 and the general request.
			currentRequest = req;
		}

	}

	/**
	 * Same checks and answer-code mapping as the other working-key loaders, but the caller chooses
	 * the KeyWorkingMode.
	 */
	@Override
	public byte[] loadWorkingKey(KeyWorkingMode keyMode, WorkingKeyType keyType,
                                 int mkIndex, int pkIndex, byte[] encryedWorkingKey,
                                 byte[] workingKeyCheck) {
		if (pkIndex > 0xff) {
			throw new DeviceRTException(-103,
					"load working key failed: Index greater than 255");
		}

		WorkingKeyCommand.Response resp_ = (WorkingKeyCommand.Response) send(new WorkingKeyCommand(
				keyMode, keyType, mkIndex, pkIndex, encryedWorkingKey,
				workingKeyCheck));
		String answerCode = resp_.getAnswerCode();
		if (!"00".equals(answerCode)) {
			String error = "41".equals(answerCode) ? "Kcv error" : "43"
					.equals(answerCode) ? "Invalid index" : "45"
					.equals(answerCode) ? "Mainkey data length error" : "46"
					.equals(answerCode) ? "Invalid TR31 format" : "47"
					.equals(answerCode) ? "Read key records error"
					: "Error";
			throw new DeviceRTException(-103,
					"load working key failed: AnswerCode = " + answerCode
							+ "，ERROR=" + error);
		}
		return resp_.getKeyData();
		
	}

	/**
	 * Rescales the caller's key coordinates from this screen's pixels to the target touch
	 * resolution, writes them back as 16-bit big-endian values and sends them. Returns the
	 * keyboard data from the response.
	 */
	@Override
	public byte[] loadRandomKeyboard(KeyboardRandom keyboardRandom) {
		Point pt = new Point();
		// Three model strings use fixed target sizes; every other model reads its resolution from
		// the build properties.
		if (NlBuild.VERSION.MODEL.equals("N900"))
			pt = new Point(540, 864);
		else if (NlBuild.VERSION.MODEL.equals("N850"))
			pt = new Point(600, 952);
		else if (NlBuild.VERSION.MODEL.equals("N920")){
			pt = new Point(720, 1184);
		} else {
			try {
				// The resolution string is split on "x", with the first part taken as height and
				// the second as width; the Point is then built as (width, height).
				String resolution = NlBuild.VERSION.TOUCHSCREEN_RESOLUTION;
				int phoneHeight = Integer.valueOf(resolution.split("x")[0]);
				int phoneWidth = Integer.valueOf(resolution.split("x")[1]);
				logger.debug("k21分辨率height=" + phoneHeight + ";width="
						+ phoneWidth);
				pt = new Point(phoneWidth, phoneHeight);
			} catch (Exception e) {
				e.getStackTrace();
			}
		}
		// The coordinate bytes are read as 16-bit pairs laid out x, y, x, y, so even indexes are x
		// and odd indexes are y.
		int kCoordinate[] = toUnsignedShorts(keyboardRandom.getCoordinate());
		for (int i = 0; i < kCoordinate.length; i++) {
			if (i % 2 == 0) {
				// Multiplying before dividing keeps precision: x = 270 on a 1080-pixel-wide screen
				// with a 540-wide target gives 270 * 540 / 1080 = 135, rounded down.
				kCoordinate[i] = kCoordinate[i] * pt.x
						/ displayMetrics.widthPixels;
			} else {
				kCoordinate[i] = kCoordinate[i] * pt.y
						/ displayMetrics.heightPixels;
			}
		}
		// Each scaled value is packed back high byte first, two bytes per value.
		byte btemp[] = new byte[kCoordinate.length * 2];
		int j = 0;
		for (int i = 0; i < kCoordinate.length; i++) {
			btemp[j++] = (byte) (kCoordinate[i] >> 8 & 0xff);
			btemp[j++] = (byte) (kCoordinate[i] & 0xff);
		}
		// This overwrites the coordinates in the caller's KeyboardRandom object, so calling again
		// with the same object would scale them a second time.
		keyboardRandom.setCoordinate(btemp);
		RandomKeyboardCommand.Response resp = (RandomKeyboardCommand.Response) send(new RandomKeyboardCommand(
				keyboardRandom));
		return resp.getKeyboardData();
	}

	/**
	 * Sends the coordinates unchanged, without the screen scaling of the other overload.
	 */
	@Override
	public byte[] loadRandomKeyboard(byte[] coordinate) {

		RandomKeyboardCommand.Response resp = (RandomKeyboardCommand.Response) send(new RandomKeyboardCommand(
				new KeyboardRandom(coordinate)));
		return resp.getKeyboardData();
	}

	/**
	 * Combines each byte pair high byte first: the high byte is shifted as a signed byte and the
	 * low byte is masked to 0..255.
	 */
	private int[] toUnsignedShorts(byte[] testData) {
		// Integer division drops a trailing odd byte, so 7 input bytes give 3 values.
		int[] intArray = new int[testData.length / 2];
		for (int i = 0; i < intArray.length; i++) {
			intArray[i] = testData[2 * i] << 8;
			intArray[i] = intArray[i] | (testData[2 * i + 1] & 0xff);
		}
		return intArray;
	}

	/**
	 * Asks the device for the serial. On answer "00" the device value is used; otherwise the
	 * result falls back to the fixed prefix plus the SN, and the answer code decides whether the
	 * prefix stays.
	 */
	private String getSerialNumber(){
		TusnQuery.Response r=(TusnQuery.Response) this.send(new TusnQuery());
		String code=r.getAnswerCode();
		String h;
		if ("00".equals(code)) {
			h=r.getTusn();
		} else {
			logger.debug("---->tusn answer code:"+code);
			String sn=device.getDeviceInfo().getSN();
			h = "00000304"+sn;
			// For code 01 (and 03 below) the prefix is dropped only when the factory flag file is
			// absent.
			if("01".equals(code)){
				if(!new File("/newland/factory/flag_sn_20").exists()){
					h=sn;
				}
			}else if("02".equals(code)){
				// Code 02 always uses the bare SN; any code not handled here keeps the prefixed
				// form.
				h=sn;
			}else if("03".equals(code)){
				logger.debug("-------->NDK版本低于1.0.08");
				if(!new File("/newland/factory/flag_sn_20").exists()){
					h=sn;
				}
			}
		}
		return h;
	}
}
