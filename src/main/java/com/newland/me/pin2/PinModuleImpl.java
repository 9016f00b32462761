/*
 * Drives PIN entry, key loading and deletion, MAC and data encryption, and terminal serial
 * authentication on a secure device by building command requests and sending them through the base
 * module's sendRequest. PIN input comes in a blocking form that returns one event, and listener
 * forms that pass a CommandCallback.Handler which turns each response or step notification into an
 * event. Each PIN start stores its request in currentRequest. Fixed key management uses
 * FixedKeyPinInputRequest and all other key types use PinInputRequest, with matching notify and
 * result classes. The serial check value is computed in getTusnData through native security calls,
 * outside the request pipeline.
 */
package com.newland.me.pin2;

import android.content.Context;
import android.graphics.Point;
import android.newland.os.NlBuild;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.newland.me.command.pin.request.KeyDeleteRequest;
import com.newland.me.command.pin.request.KeyLoadRequest;
import com.newland.me.command.pin.request.KeyboardRandomRequest;
import com.newland.me.command.pin.request.PinInputRequest;
import com.newland.me.command.pin.request.FixedKeyPinInputRequest;
import com.newland.me.command.pin.request.PinInputRequest.PinInputNotify;
import com.newland.me.command.pin.request.PinInputRequest.PinInputResult;
import com.newland.me.command.pin.request.FixedKeyPinInputRequest.FixedKeyPinInputNotify;
import com.newland.me.command.pin.request.FixedKeyPinInputRequest.FixedKeyPinInputResult;
import com.newland.me.command.pin.request.KeyLoadRequest.KeyLoadResponse;
import com.newland.me.command.pin.request.KeyboardRandomRequest.KeyboardRandomResponse;
import com.newland.me.command.mac.MacBlockRequest;
import com.newland.me.command.mac.MacBlockRequest.BlockPosition;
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
import com.newland.mtype.module.common.pin.EncryptResult;
import com.newland.mtype.module.common.pin.K21Pininput;
import com.newland.mtype.module.common.pin.K21PininutEvent;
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
import com.newland.mtype.module.common.pin.TusnData;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtype.util.Dump;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.CommandCallback;
import com.newland.mtypex.DeviceContext;
import com.newland.mtypex.command.CommandFuture;
import com.newland.mtypex.request.CommandRequest;
import com.newland.ndk.NdkApiManager;
import com.newland.ndk.SecN;
import com.newland.ndk.h.ST_SEC_KCV_INFO;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Implements the K21Pininput contract on top of BasePinModule, holding the screen metrics that
 * random keyboard coordinates are scaled against.
 */
public class PinModuleImpl extends BasePinModule implements K21Pininput {

    /**
     * Largest MAC payload sent in one request, 1024 bytes; calcMac splits longer data into chunks
     * of this size.
     */
    public static final int BLOCK_SIZE = 1024*1;

    /**
     * Real pixel size of the default display, filled once in the constructor and used as the
     * divisor when scaling keyboard coordinates.
     */
    public DisplayMetrics displayMetrics;
    /** 设备执行命令上下文 */
    public Device device;

    /**
     * Joins each pair of bytes, high byte first, into one int, so the result has half the input's
     * length and an odd trailing byte is dropped. Example: bytes 0x01, 0x2C give 1 << 8 | 0x2C =
     * 300.
     */
    private int[] bytesToInts(byte[] temp) {
        int[] kuoda = new int[temp.length / 2];
        for (int i = 0; i < kuoda.length; i++) {
            // The high byte is shifted without masking, so it keeps its Java sign; the low byte is
            // masked with 0xff so it adds only its unsigned value.
            kuoda[i] = (temp[i * 2] << 8);
            kuoda[i] = kuoda[i] | (temp[i * 2 + 1] & 0x00ff);
        }
        return kuoda;
    }

    /**
     * Logger for cancel, notification and serial calculation traces in this module.
     */
    public DeviceLogger logger = DeviceLoggerFactory.getLogger(PinModuleImpl.class);

    /**
     * The same DeviceContext is handed to the base module and kept as device, which getTusnData
     * later asks for the serial number.
     */
    public PinModuleImpl(DeviceContext deviceContext, Context context) {
        super(deviceContext);
        device = deviceContext;
        // The given Android Context must supply the window service; its default display fills
        // displayMetrics before any keyboard coordinates are scaled.
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        this.displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(this.displayMetrics);
    }

    /*常量定义*/
    //The user cancelled the input
    public static final int CANCEL_CODE = 0x06;
    //The user swipe a card
    public static final int SWIPE_CARD_CODE = 0x0B;
    //The user insert or get out a card
    public static final int IC_CARD_CODE = 0x0C;

    /**
     * Blocking PIN entry: sends one request and waits for it, then returns an event holding PIN
     * block, card number and KSN. It returns null when no future comes back, when a step
     * notification arrives, or when the user cancels, so callers must check for null.
     * Notifications are only logged because this form has no listener to give them to.
     */
    @Override
    public PinInputEvent startStandardPinInput(WorkingKey workingKey,
                                               KeyManageType keyManageType, AccountInputType accountInputType,
                                               String cardAccount, int maxInputLen,
                                               byte[] interval, boolean enableEnterKey, String expectLen,
                                               long timeout, TimeUnit timeunit) {
        //命令超时比输入超时多3秒
        int _timeout = (int) timeunit.toSeconds(timeout);
        // The command waits three seconds longer than the PIN entry itself, so a 30 second input
        // timeout becomes a 33 second command timeout and the device can report its own timeout
        // before the command gives up.
        int commandTimeout = _timeout + 3;

        PinInputEvent retEvent = null;
        // Fixed key management needs its own request and response classes; every other
        // KeyManageType goes through PinInputRequest in the else branch.
        if (KeyManageType.FIXED.equals(keyManageType)) {
            FixedKeyPinInputRequest _request = new FixedKeyPinInputRequest(workingKey, keyManageType, accountInputType, cardAccount, maxInputLen, interval,
                    enableEnterKey ? PinConfirmType.ENABLE_ENTER : PinConfirmType.DISABLE_ENTER, expectLen, _timeout, null, null, null);
            // The request is stored before sending, so the base module can see the pending request
            // while this call is blocked.
            currentRequest = _request;
            CommandFuture _future = sendRequest(_request, commandTimeout, TimeUnit.SECONDS);
            if (_future == null) {
                return null;
            }
            // A notify future carries only a key step, not a result, and this blocking form has
            // nowhere to deliver it, so retEvent stays null.
            if (_future instanceof FixedKeyPinInputNotify) {
                logger.debug("not support notification using blocking method!");
            } else {
                FixedKeyPinInputResult result = (FixedKeyPinInputResult) _future;
                // Cancel code 0x06 leaves retEvent null rather than building an event from an
                // empty result.
                if (CANCEL_CODE == result.getReturnCode()) {
                    logger.debug("user cancel input:return code:" + result.getReturnCode());
                } else {
                    retEvent = new PinInputEvent(result.getPinBlock(),
                            result.getCardNumber(),
                            result.getKsn());
                }
            }
        } else {
            // Same flow as the fixed branch; the trailing -1 is the value the other standard PIN
            // requests in this class also pass, while plain PIN input passes 1.
            PinInputRequest request = new PinInputRequest(workingKey, keyManageType, accountInputType, cardAccount, maxInputLen, interval,
                    enableEnterKey ? PinConfirmType.ENABLE_ENTER : PinConfirmType.DISABLE_ENTER, expectLen, _timeout, null, null, null, -1);
            currentRequest = request;
            CommandFuture future = sendRequest(request, commandTimeout, TimeUnit.SECONDS);
            if (future == null) {
                return null;
            }
            if (future instanceof PinInputNotify) {
                logger.debug("not support notification using blocking method!");
            } else {
                PinInputResult result = (PinInputResult) future;
                if (CANCEL_CODE == result.getReturnCode()) {
                    logger.debug("user cancel input:return code:" + result.getReturnCode());
                } else {
                    retEvent = new PinInputEvent(result.getPinBlock(),
                            result.getCardNumber(),
                            result.getKsn());
                }
            }
        }
        return retEvent;
    }

    /**
     * Loads a working key under the key at srcKeyIndex and returns the key data from the response.
     * Indexes above 255 are rejected before anything is sent; any answer code other than "00"
     * throws DeviceRTException with code -103 and a text chosen from the answer code, for example
     * "43" gives "Invalid index" and an unlisted code such as "99" gives "Error".
     */
    @Override
    public byte[] loadWorkingKey(KeyWorkingMode keyUsingType,
                                 WorkingKeyType workingkeyType, int srcKeyIndex, int workingkeyIndex,
                                 byte[] workingkey, byte[] checkdata) {
        if (workingkeyIndex > 255) {
            throw new DeviceRTException(-103, "load working key failed: Index greater than 255");
        }
        // The cast assumes sendRequest returns a KeyLoadResponse for this request; a null result
        // would fail at the next line.
        KeyLoadResponse result = (KeyLoadResponse) sendRequest(new KeyLoadRequest(keyUsingType, workingkeyType, srcKeyIndex, workingkeyIndex, workingkey, checkdata));
        String answerCode = result.getAnswerCode();
        if (!"00".equals(answerCode)) {
            String err;
            if ("41".equals(answerCode)) {
                err = "Kcv error";
            } else if ("43".equals(answerCode)) {
                err = "Invalid index";
            } else if ("45".equals(answerCode)) {
                err = "Mainkey data length error";
            } else if ("46".equals(answerCode)) {
                err = "Invalid TR31 format";
            } else if ("47".equals(answerCode)) {
                err = "Read key records error";
            } else {
                err = "Error";
            }
            throw new DeviceRTException(-103, "load working key failed: AnswerCode = " + answerCode + "，ERROR" + "=" + err);
        }
        return result.getKeyData();
    }

    /**
     * Same as the overload above but always loads in KeyWorkingMode.ENCRYPT; the answer code
     * handling and index limit are identical.
     */
    @Override
    public byte[] loadWorkingKey(WorkingKeyType workingkeyType,
                                 int srcKeyIndex, int workingkeyIndex, byte[] workingkey, byte[] checkdata) {
        if (workingkeyIndex > 255) {
            throw new DeviceRTException(-103, "load working key failed: Index greater than 255");
        }
        KeyLoadResponse result = (KeyLoadResponse) sendRequest(new KeyLoadRequest(KeyWorkingMode.ENCRYPT, workingkeyType, srcKeyIndex, workingkeyIndex, workingkey, checkdata));
        String answerCode = result.getAnswerCode();
        if (!"00".equals(answerCode)) {
            String err;
            if ("41".equals(answerCode)) {
                err = "Kcv error";
            } else if ("43".equals(answerCode)) {
                err = "Invalid index";
            } else if ("45".equals(answerCode)) {
                err = "Mainkey data length error";
            } else if ("46".equals(answerCode)) {
                err = "Invalid TR31 format";
            } else if ("47".equals(answerCode)) {
                err = "Read key records error";
            } else {
                err = "Error";
            }
            throw new DeviceRTException(-103, "load working key failed: AnswerCode = " + answerCode + "，ERROR" + "=" + err);
        }
        return result.getKeyData();
    }

    /**
     * Scales the keyboard key coordinates from this screen's pixels to the resolution the secure
     * device expects, writes them back into keyboardRandom, and sends it. The target resolution is
     * fixed per model for three models and otherwise read from the build's touchscreen resolution
     * string.
     */
    @Override
    public byte[] loadRandomKeyboard(KeyboardRandom keyboardRandom) {
        Point point = new Point();
        if (NlBuild.VERSION.MODEL.equals("N900")) {    //如果是N900
            point = new Point(540, 864);
        } else if (NlBuild.VERSION.MODEL.equals("N850")) {
            point = new Point(600, 952);
        } else if (NlBuild.VERSION.MODEL.equals("N920")) {
            point = new Point(720, 1184);
        } else {
            try {
                int mOrientationOri = Integer.valueOf(NlBuild.VERSION.TOUCHSCREEN_RESOLUTION.split("x")[0]);
                int mOrientationAnother = Integer.valueOf(NlBuild.VERSION.TOUCHSCREEN_RESOLUTION.split("x")[1]);
                point.set(mOrientationAnother, mOrientationOri);  //指定的分辨率

            } catch (Exception e) {
                e.getStackTrace();
            }
        }
        byte[] coordinate = keyboardRandom.getCoordinate();
        // Coordinates are taken as 16 bit big-endian values, alternating x then y.
        int[] tempInts = bytesToInts(coordinate);
        //需要根据屏幕的分辨率转换byte的值
        for (int i = 0; i < tempInts.length; i++) {
            // Even positions are x values scaled by width and odd positions are y values scaled by
            // height. Example: x = 300 with point.x 540 on a 1080 pixel wide screen gives 300 *
            // 540 / 1080 = 150; integer division truncates any fraction.
            if (i % 2 == 0) {
                tempInts[i] = tempInts[i] * point.x / displayMetrics.widthPixels;
            } else {
                tempInts[i] = tempInts[i] * point.y / displayMetrics.heightPixels;
            }
        }
        // Each scaled value is written back as two bytes, high byte first, so the array keeps its
        // big-endian layout; values above 65535 would lose their upper bits.
        byte[] mbyte = new byte[tempInts.length * 2];
        int j = 0;
        for (int i = 0; i < tempInts.length; i++) {
            mbyte[j++] = (byte) ((tempInts[i] >> 8) & 0xff);
            mbyte[j++] = (byte) (tempInts[i] & 0xff);
        }
        // The caller's KeyboardRandom object is changed in place before it is sent, so it holds
        // the scaled coordinates afterwards.
        keyboardRandom.setCoordinate(mbyte);
        KeyboardRandomResponse result = (KeyboardRandomResponse) sendRequest(new KeyboardRandomRequest(keyboardRandom));
        return result.getData();
    }

    /**
     * Sends the given coordinates as they are, with no resolution scaling, and returns the
     * response data.
     */
    @Override
    public byte[] loadRandomKeyboard(byte[] coordinate) {
        KeyboardRandomResponse result = (KeyboardRandomResponse) sendRequest(new KeyboardRandomRequest(new KeyboardRandom(coordinate)));
        return result.getData();
    }

    /**
     * Listener form of the basic PIN entry: returns at once and delivers events to
     * pininputListener through the chosen convertor. Each response becomes one event: an empty
     * event for a null result or a cancel, a step event for ENTER, BACKSPACE or CLEAR, an error
     * event for an unknown step or for any exception, and a PIN block event otherwise.
     */
    @Override
    public void startStandardPinInput(WorkingKey workingKey,
                                      KeyManageType keyManageType, AccountInputType accountInputType,
                                      String cardAccount, int maxInputLen,
                                      byte[] interval, boolean enableEnterKey, String expectLen,
                                      long timeout, TimeUnit timeunit,
                                      DeviceEventListener<PinInputEvent> pininputListener) {
        //命令超时比输入超时多3秒
        int _timeout = (int) timeunit.toSeconds(timeout);
        // Same three second margin as the blocking form, so a 60 second timeout sends a 63 second
        // command.
        int commandTimeout = _timeout + 3;

        CommandRequest request;
        CommandCallback.Handler convertor;

        if (KeyManageType.FIXED.equals(keyManageType)) {
            request = new FixedKeyPinInputRequest(workingKey, keyManageType, accountInputType, cardAccount, maxInputLen, interval,
                    enableEnterKey ? PinConfirmType.ENABLE_ENTER : PinConfirmType.DISABLE_ENTER, expectLen, _timeout, null, null, null);
            convertor = new CommandCallback.Handler() {
                @Override
                public DeviceEvent createEvent(CommandFuture future) {
                    return this.convert(future);
                }

                // processResponse is the base module's response check; any exception it or the
                // casts throw is caught below and handed to the listener as an error event instead
                // of escaping the callback thread.
                public PinInputEvent convert(CommandFuture future) {
                    PinInputEvent _event;
                    try {
                        CommandFuture result = PinModuleImpl.this.processResponse(future);
                        if (result == null) {
                            _event = new PinInputEvent();
                        } else if (result instanceof FixedKeyPinInputNotify) {
                            FixedKeyPinInputNotify notify = (FixedKeyPinInputNotify) result;
                            // Step codes map 0x0d to ENTER, 0x0a to BACKSPACE and 0x0f to CLEAR;
                            // any other code produces an error event whose message includes the
                            // code as a hex dump.
                            if (notify.getStepCode() == 0x0d) {
                                _event = new PinInputEvent(PinInputEvent.NotifyStep.ENTER);
                            } else if (notify.getStepCode() == 0x0a) {
                                _event = new PinInputEvent(PinInputEvent.NotifyStep.BACKSPACE);
                            } else if (notify.getStepCode() == 0x0f) {
                                // The CLEAR step is built as a K21PininutEvent, while ENTER and
                                // BACKSPACE use PinInputEvent; the listener receives it through
                                // its PinInputEvent type.
                                _event = new K21PininutEvent(PinInputEvent.NotifyStep.CLEAR);
                            } else {
                                DeviceInvokeException excep =
                                        new DeviceInvokeException("unknown notification type!" + Dump.getHexDump(new byte[]{(byte) notify.getStepCode()}));
                                _event = new PinInputEvent(excep);
                            }
                        } else {
                            FixedKeyPinInputResult res = (FixedKeyPinInputResult) result;
                            // Cancel code 0x06 is turned into an empty event rather than a result
                            // carrying a PIN block.
                            if (CANCEL_CODE == res.getReturnCode()) {
                                logger.debug("user cancel input:return code:" + res.getReturnCode());
                                _event = new PinInputEvent();
                            } else {
                                _event = new PinInputEvent(res.getPinBlock(),
                                        res.getCardNumber(),
                                        res.getKsn());
                            }
                        }
                    } catch (Exception e) {
                        _event = new PinInputEvent(e);
                    }
                    return _event;
                }
            };
        } else {
            request = new PinInputRequest(workingKey, keyManageType, accountInputType, cardAccount, maxInputLen, interval,
                    enableEnterKey ? PinConfirmType.ENABLE_ENTER : PinConfirmType.DISABLE_ENTER, expectLen, _timeout, null, null, null, -1);
            convertor = new CommandCallback.Handler() {

                @Override
                public DeviceEvent createEvent(CommandFuture future) {
                    return this.convert(future);
                }

                // Mirrors the fixed key convertor above, but for PinInputNotify and
                // PinInputResult, which the non fixed request produces.
                public PinInputEvent convert(CommandFuture future) {
                    PinInputEvent _event;
                    try {
                        CommandFuture result = PinModuleImpl.this.processResponse(future);
                        if (result == null) {
                            _event = new PinInputEvent();
                        } else if (result instanceof PinInputNotify) {
                            PinInputNotify notify = (PinInputNotify) result;
                            if (notify.getStepCode() == 0x0d) {
                                _event = new PinInputEvent(PinInputEvent.NotifyStep.ENTER);
                            } else if (notify.getStepCode() == 0x0a) {
                                _event = new PinInputEvent(PinInputEvent.NotifyStep.BACKSPACE);
                            } else if (notify.getStepCode() == 0x0f) {
                                _event = new K21PininutEvent(PinInputEvent.NotifyStep.CLEAR);
                            } else {
                                DeviceInvokeException excep =
                                        new DeviceInvokeException("unknown notification type!" + Dump.getHexDump(new byte[]{(byte) notify.getStepCode()}));
                                _event = new PinInputEvent(excep);
                            }
                        } else {
                            PinInputResult res = (PinInputResult) result;
                            if (CANCEL_CODE == res.getReturnCode()) {
                                logger.debug("user cancel input:return code:" + res.getReturnCode());
                                _event = new PinInputEvent();
                            } else {
                                _event = new PinInputEvent(res.getPinBlock(),
                                        res.getCardNumber(),
                                        res.getKsn());
                            }
                        }
                    } catch (Exception e) {
                        _event = new PinInputEvent(e);
                    }
                    return _event;
                }
            };
        }
        // currentRequest is set only after sendRequest returns, so events arriving before this
        // assignment happen while it still holds the previous request.
        this.sendRequest(request, commandTimeout, TimeUnit.SECONDS, pininputListener, convertor);
        currentRequest = request;
    }

    /**
     * Extended listener PIN entry with a prompt, dispersion factor, confirm type, key sounds and
     * peripheral monitors. Besides the cases of the basic listener form, a result code of 0x0B
     * reports a card swipe and 0x0C reports a card insertion or removal; those events carry state,
     * -1 and no PIN data.
     */
    @Override
    public void startStandardPinInput(String accountPrompt,
                                      WorkingKey workingKey, KeyManageType keyManageType,
                                      AccountInputType inputType, String expectPinLength,
                                      int maxInputPinLength, byte[] interval,
                                      byte[] dispersionFactor, PinConfirmType confrimType,
                                      long timeout, TimeUnit timeunit,
                                      KeySoundParams soundParams,
                                      PeripheralMonitor[] peripheralMonitors,
                                      DeviceEventListener<K21PininutEvent> pininputListener) {

        //命令超时比输入超时多3秒
        int _timeout = (int) timeunit.toSeconds(timeout);
        int commandTimeout = _timeout + 3;
        // Rejects the call with code -113 when expectPinLength is null unless the account input
        // type is UNUSE_ACCOUNT; the check runs before any request is built.
        if (expectPinLength == null && inputType != AccountInputType.UNUSE_ACCOUNT) {
            throw new DeviceRTException(-113, "startstandardPininput failed:acctSymbol is null");
        }

        CommandRequest request;
        CommandCallback.Handler convertor;

        // The requests here take the extra fields that the basic form passes as null, and the
        // interval array goes in last, after the peripheral monitors.
        if (KeyManageType.FIXED.equals(keyManageType)) {
            request = new FixedKeyPinInputRequest(workingKey, keyManageType,
                    inputType, expectPinLength, maxInputPinLength, dispersionFactor, confrimType,
                    accountPrompt, _timeout, soundParams, peripheralMonitors, interval);
            convertor = new CommandCallback.Handler() {
                @Override
                public DeviceEvent createEvent(CommandFuture future) {
                    return this.convert(future);
                }

                public K21PininutEvent convert(CommandFuture future) {
                    K21PininutEvent _event;
                    try {
                        CommandFuture result = PinModuleImpl.this.processResponse(future);
                        if (result == null) {
                            _event = new K21PininutEvent();
                        } else if (result instanceof FixedKeyPinInputNotify) {
                            FixedKeyPinInputNotify notify = (FixedKeyPinInputNotify) result;
                            if (notify.getStepCode() == 0x0d) {
                                _event = new K21PininutEvent(PinInputEvent.NotifyStep.ENTER);
                            } else if (notify.getStepCode() == 0x0a) {
                                _event = new K21PininutEvent(PinInputEvent.NotifyStep.BACKSPACE);
                            } else if (notify.getStepCode() == 0x0f) {
                                _event = new K21PininutEvent(PinInputEvent.NotifyStep.CLEAR);
                            } else {
                                DeviceInvokeException excep =
                                        new DeviceInvokeException("unknown notification type!" + Dump.getHexDump(new byte[]{(byte) notify.getStepCode()}));
                                _event = new K21PininutEvent(excep);
                            }
                        } else {
                            FixedKeyPinInputResult res = (FixedKeyPinInputResult) result;
                            if (CANCEL_CODE == res.getReturnCode()) {
                                logger.debug("user cancel input:return code:" + res.getReturnCode());
                                _event = new K21PininutEvent();
                            } else if (SWIPE_CARD_CODE == res.getReturnCode()) {
                                _event = new K21PininutEvent(K21PininutEvent.PinState.SWIPCARD, -1, null, null);
                            } else if (IC_CARD_CODE == res.getReturnCode()) {
                                _event = new K21PininutEvent(K21PininutEvent.PinState.ICCARD, -1, null, null);
                                K21CardReaderImpl cardReader = PinModuleImpl.this.getOwner().getStandardModule(ModuleType.COMMON_CARDREADER);
                                cardReader.setLastReaderTypes(new ModuleType[]{ModuleType.COMMON_ICCARDREADER});
                            } else {
                                _event = new K21PininutEvent(res.getPinBlock(),
                                        res.getCardNumber(),
                                        res.getKsn());
                            }
                        }
                    } catch (Exception e) {
                        _event = new K21PininutEvent(e);
                    }
                    return _event;
                }

            };
        } else {
            // Non fixed variant of the same request; the trailing -1 matches the other standard
            // PIN requests in this class.
            request = new PinInputRequest(workingKey, keyManageType, inputType,
                    expectPinLength, maxInputPinLength, dispersionFactor,
                    confrimType,
                    accountPrompt, _timeout, soundParams, peripheralMonitors, interval, -1);
            // Same mapping as the fixed key convertor above, including the swipe and IC card
            // cases, for PinInputNotify and PinInputResult.
            convertor = new CommandCallback.Handler() {

                @Override
                public DeviceEvent createEvent(CommandFuture future) {
                    return this.convert(future);
                }

                public K21PininutEvent convert(CommandFuture future) {
                    K21PininutEvent _event;
                    try {
                        CommandFuture result = PinModuleImpl.this.processResponse(future);
                        if (result == null) {
                            _event = new K21PininutEvent();
                        } else if (result instanceof PinInputNotify) {
                            PinInputNotify notify = (PinInputNotify) result;
                            if (notify.getStepCode() == 0x0d) {
                                _event = new K21PininutEvent(PinInputEvent.NotifyStep.ENTER);
                            } else if (notify.getStepCode() == 0x0a) {
                                _event = new K21PininutEvent(PinInputEvent.NotifyStep.BACKSPACE);
                            } else if (notify.getStepCode() == 0x0f) {
                                _event = new K21PininutEvent(PinInputEvent.NotifyStep.CLEAR);
                            } else {
                                DeviceInvokeException excep =
                                        new DeviceInvokeException("unknown notification type!" + Dump.getHexDump(new byte[]{(byte) notify.getStepCode()}));
                                _event = new K21PininutEvent(excep);
                            }
                        } else {
                            PinInputResult res = (PinInputResult) result;
                            if (CANCEL_CODE == res.getReturnCode()) {
                                logger.debug("user cancel input:return code:" + res.getReturnCode());
                                _event = new K21PininutEvent();
                            } else if (SWIPE_CARD_CODE == res.getReturnCode()) {
                                _event = new K21PininutEvent(K21PininutEvent.PinState.SWIPCARD, -1, null, null);
                            } else if (IC_CARD_CODE == res.getReturnCode()) {
                                _event = new K21PininutEvent(K21PininutEvent.PinState.ICCARD, -1, null, null);
                                K21CardReaderImpl cardReader = PinModuleImpl.this.getOwner().getStandardModule(ModuleType.COMMON_CARDREADER);
                                cardReader.setLastReaderTypes(new ModuleType[]{ModuleType.COMMON_ICCARDREADER});
                            } else {
                                _event = new K21PininutEvent(res.getPinBlock(),
                                        res.getCardNumber(),
                                        res.getKsn());
                            }
                        }
                    } catch (Exception e) {
                        _event = new K21PininutEvent(e);
                    }
                    return _event;
                }
            };
        }
        this.sendRequest(request, commandTimeout, TimeUnit.SECONDS, pininputListener, convertor);
        currentRequest = request;
    }

    /**
     * PIN entry that passes pinInputPlainData to the request in the slot the other forms use for
     * interval, always under MKSK with no account, and with 1 as the final argument where the
     * other forms pass -1. Events follow the extended form, except that CLEAR is not handled.
     */
    @Override
    public void startStandardPlainPinInput(String accountPrompt,
                                           WorkingKey workingKey, int maxInputPinLength,
                                           byte[] pinInputPlainData, byte[] interval,
                                           PinConfirmType confrimType, long timeout, TimeUnit timeunit,
                                           KeySoundParams soundParams,
                                           PeripheralMonitor[] peripheralMonitors,
                                           DeviceEventListener<K21PininutEvent> pininputListener) {
        //命令超时比输入超时多3秒
        int _timeout = (int) timeunit.toSeconds(timeout);

        CommandRequest request;
        CommandCallback.Handler convertor;
        // AccountInputType.UNUSE_ACCOUNT with a null account means no expected length check
        // applies, unlike the extended form, which throws on a null length otherwise.
        request = new PinInputRequest(workingKey, KeyManageType.MKSK, AccountInputType.UNUSE_ACCOUNT, null,
                maxInputPinLength, interval, confrimType,
                accountPrompt, _timeout, soundParams, peripheralMonitors, pinInputPlainData, 1);
        convertor = new CommandCallback.Handler() {

            @Override
            public DeviceEvent createEvent(CommandFuture future) {
                return this.convert(future);
            }

            public K21PininutEvent convert(CommandFuture future) {
                K21PininutEvent _event;
                try {
                    CommandFuture result = PinModuleImpl.this.processResponse(future);
                    if (result == null) {
                        _event = new K21PininutEvent();
                    } else if (result instanceof PinInputNotify) {
                        PinInputNotify notify = (PinInputNotify) result;
                        // Only ENTER and BACKSPACE steps are recognised here; a 0x0f step falls
                        // into the unknown notification branch and becomes an error event.
                        if (notify.getStepCode() == 0x0d) {
                            _event = new K21PininutEvent(PinInputEvent.NotifyStep.ENTER);
                        } else if (notify.getStepCode() == 0x0a) {
                            _event = new K21PininutEvent(PinInputEvent.NotifyStep.BACKSPACE);
                        } else {
                            DeviceInvokeException excep =
                                    new DeviceInvokeException("unknown notification type!" + Dump.getHexDump(new byte[]{(byte) notify.getStepCode()}));
                            _event = new K21PininutEvent(excep);
                        }
                    } else {
                        PinInputResult res = (PinInputResult) result;
                        if (CANCEL_CODE == res.getReturnCode()) {
                            logger.debug("user cancel input:return code:" + res.getReturnCode());
                            _event = new K21PininutEvent();
                        } else if (SWIPE_CARD_CODE == res.getReturnCode()) {
                            _event = new K21PininutEvent(K21PininutEvent.PinState.SWIPCARD, -1, null, null);
                        } else if (IC_CARD_CODE == res.getReturnCode()) {
                            _event = new K21PininutEvent(K21PininutEvent.PinState.ICCARD, -1, null, null);
                            K21CardReaderImpl cardReader = PinModuleImpl.this.getOwner().getStandardModule(ModuleType.COMMON_CARDREADER);
                            cardReader.setLastReaderTypes(new ModuleType[]{ModuleType.COMMON_ICCARDREADER});
                        } else {
                            _event = new K21PininutEvent(res.getPinBlock(),
                                    res.getCardNumber(),
                                    res.getKsn());
                        }
                    }
                } catch (Exception e) {
                    _event = new K21PininutEvent(e);
                }
                return _event;

            }
        };
        // The three second margin is added inline here: a 30 second input gives a 33 second
        // command timeout.
        this.sendRequest(request, _timeout + 3, TimeUnit.SECONDS, pininputListener, convertor);
        currentRequest = request;
    }

    /**
     * Offline PIN entry sends nothing to the device; it immediately reports an "unsupport
     * exception!" error event to the listener. The new Handler is created on the calling thread,
     * which under Android rules must have a Looper.
     */
    @Override
    public void startStandardOfflinePinInput(int inputType,
                                             byte[] dispersionFactor, PinConfirmType confrimType,
                                             long timeout, TimeUnit timeunit,
                                             byte[] pindata, byte[] publickey,
                                             DeviceEventListener<K21PininutEvent> pininputListener) {
        DeviceInvokeException excep =
                new DeviceInvokeException("unsupport exception!");
        pininputListener.onEvent(new K21PininutEvent(excep), new Handler());
    }

    /**
     * MAC 请求分包
     *
     * <pre>
     * 		请求最大包长度1024个字节，超过该长度的MAC请求，需要分成多个包进行发送。且多个包发送时，算法、密钥、数据来源都要一致
     * </pre>
     */
    @Override
    public MacResult calcMac(MacAlgorithm macAlgorithm, KeyManageType keyType, WorkingKey workingKey,
                             byte[] macData, byte[] commandHeader) {
        //数据满足当前分包要求，直接发送
        if (macData == null || macData.length <= this.BLOCK_SIZE) {
            MacBlockRequest req = new MacBlockRequest(BlockPosition.ONLY_BLOCK, macAlgorithm,
                    keyType, workingKey, macData, commandHeader);
            MacBlockRequest.Response resp = (MacBlockRequest.Response) super.sendRequest(req);
            return new MacResult(resp.getMac(), resp.getCheckValue());
        }

        //数据不能满足当前包，需要分包
        boolean first = true;
        byte[] _macData = macData;
        MacBlockRequest.Response macResp = null;
        do {
            BlockPosition _position;
            MacBlockRequest _request;
            byte[] subBytes;
            // The first pass copies the first 1024 bytes and keeps the remaining bytes of the
            // original array in _macData for later passes.
            if (first) {
                _position = BlockPosition.FIRST_BLOCK;
                subBytes = new byte[BLOCK_SIZE];
                System.arraycopy(_macData, 0, subBytes, 0, subBytes.length);
                _macData = new byte[_macData.length - subBytes.length];//截掉已拷贝走的字节
                System.arraycopy(macData, subBytes.length, _macData, 0, _macData.length);
                first = false; //非第一包
            } else {
                //剩余包不足一包，说明是最后一包
                if (_macData.length <= this.BLOCK_SIZE) {
                    _position = BlockPosition.LAST_BLOCK;
                    subBytes = _macData;
                    //重置剩余字节
                    _macData = new byte[0];
                } else {
                    //还剩多包，取一包数据
                    _position = BlockPosition.NEXT_BLOCK;
                    subBytes = new byte[BLOCK_SIZE];
                    System.arraycopy(_macData, 0, subBytes, 0, subBytes.length);
                    byte[] restBytes = new byte[_macData.length - subBytes.length];//截掉已拷贝走的剩余字节
                    System.arraycopy(_macData, subBytes.length, restBytes, 0, restBytes.length);
                    _macData = restBytes;
                }
            }
            _request = new MacBlockRequest(_position, macAlgorithm,
                    keyType, workingKey, subBytes, commandHeader);
            // Each chunk's response replaces the previous one; only the last response's MAC and
            // check value are returned.
            macResp = (MacBlockRequest.Response) super.sendRequest(_request);
        } while (_macData.length > 0);
        return new MacResult(macResp.getMac(), macResp.getCheckValue());
    }

    /**
     * Asks the device to delete the index key and reports success as true; any exception from
     * sending, including a failing device response, gives false.
     */
    @Override
    public boolean deleteIndexKey() {
        try {
            sendRequest(KeyDeleteRequest.indexKey());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Same pattern as deleteIndexKey, for the whole key store: true when the request completes,
     * false on any exception.
     */
    @Override
    public boolean deleteKeyStore() {
        try {
            sendRequest(KeyDeleteRequest.keyStore());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Deletes the main key at the given index; any exception gives false, and the index is not
     * checked before sending.
     */
    @Override
    public boolean deleteMainKey(int index) {
        try {
            sendRequest(KeyDeleteRequest.mainKey(index));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * With flag true this returns false without sending anything; with flag false it behaves like
     * deleteMainKey(index).
     */
    @Override
    public boolean deleteMainKey(int index, boolean flag) {
        if (flag)
            return false;
        return deleteMainKey(index);
    }

    /**
     * Deletes one working key of the given type and index; any exception gives false.
     */
    @Override
    public boolean deleteWorkingKey(WorkingKeyType workingKeyType, int keyIndex) {
        try {
            sendRequest(KeyDeleteRequest.workingKey(workingKeyType, keyIndex));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Delegates to the base module's encrypt and wraps the bytes in an EncryptResult whose second
     * field is always the empty string.
     */
    @Override
    public EncryptResult encryptData(EncryptAlgorithm encryptAlgorithm, WorkingKey workingKey,
                                     byte[] data, byte[] commandHeader) {
        byte[] ret = super.encrypt(encryptAlgorithm, workingKey, data, commandHeader);
        return new EncryptResult(ret, "");
    }

    /**
     * DUKPT KSN reading is not offered here; every call throws UnsupportedOperationException.
     */
    @Override
    public byte[] getDukptKsn(int index) {
        throw new UnsupportedOperationException("not supported this method!");
    }

    /**
     * KSN increment is not performed; every call returns false without contacting the device.
     */
    @Override
    public boolean ksnIncrease(int index) {
        return false;
    }

    /**
     * A non null option throws UnsupportedOperationException; with null it falls through to the
     * five argument loadMainKey of the base module.
     */
    @Override
    public byte[] loadMainKey(KekUsingType type, int srcKeyIndex, byte[] srcKey, byte[] targetKey, int targetKeyIndex,
                              byte[] option) {
        if (option != null)
            throw new UnsupportedOperationException("not supported this method!");
        return loadMainKey(type, srcKeyIndex, srcKey, targetKey, targetKeyIndex);
    }

    /**
     * A non null option throws; otherwise this calls the five argument overload above, so srcKey
     * is loaded as the working key bytes and targetKey is passed as its check data, with the 255
     * index limit still applied.
     */
    @Override
    public byte[] loadWorkingKey(WorkingKeyType type, int srcKeyIndex, int targetKeyIndex, byte[] srcKey, byte[] targetKey,
                                 byte[] option) {
        if (option != null)
            throw new UnsupportedOperationException("not supported this method!");
        return loadWorkingKey(type, srcKeyIndex, targetKeyIndex, srcKey, targetKey);
    }

    /**
     * Passes every argument straight to the base module's loadPublicKey.
     */
    @Override
    public LoadPKResultCode loadPublicKey(LoadPKType loadPKType, int keyIndex, String comparedVersion, byte[] keyData,
                                          byte[] iv, byte[] keyAuth, byte[] keyCheck) {
        return super.loadPublicKey(loadPKType, keyIndex, comparedVersion, keyData, iv, keyAuth, keyCheck);
    }

    /**
     * Builds terminal serial data with a check value for randomFactor. It selects a key owner,
     * checks that a key exists, MACs serial plus factor in two encryption rounds, and returns the
     * first eight hex characters. Every failure returns a TusnData with a null check value, and
     * the finally block resets the key owner to "*" whatever the exit path.
     */
    @Override
    public TusnData getTusnData(String randomFactor) {
        SecN ndkSecN = NdkApiManager.getNdkApiManager().getSecN();
        String IMEI = "00000304";
        String sn = device.getDeviceInfo().getSN();
        // The serial with the fixed prefix is used only when the flag file exists; otherwise the
        // plain serial from the device info is kept.
        String prefixedSn = IMEI + sn;
        String checkValue;
        try {
            try {
                File file = new File("/newland/factory/flag_sn_20");
                if (!file.exists()) {
                    logger.debug("----------文件不存在");
                    new TusnData("04", sn, null);
                } else {
                    logger.debug("----------文件存在");
                    sn = prefixedSn;
                }
            } catch (Exception e) {
                sn = "";
                throw e;
            }

            //切换人行21号表
            int ret = ndkSecN.NDK_SecSetKeyOwner("_NL_TERM_MGR");
            if (ret != 0) {
                logger.debug("切换人行21号表失败，固件不支持:" + ret);
                return new TusnData("04", sn, null);
            }

            //检查密钥
            ST_SEC_KCV_INFO sKcvInfo = new ST_SEC_KCV_INFO();
            sKcvInfo.nCheckMode = 0;
            // nCheckMode 0 is set before asking for the check value of the key; a non zero return
            // means no key, and again no check value is returned.
            ret = ndkSecN.NDK_SecGetKcv((byte) 0x44, (byte) 0xFF, sKcvInfo);
            byte[] sKcvValue = new byte[4];
            // The first four check bytes are copied before ret is examined, so sCheckBuf must be
            // at least four bytes long even when the call fails.
            System.arraycopy(sKcvInfo.sCheckBuf, 0, sKcvValue, 0, sKcvValue.length);
            if (ret != 0) {
                logger.error("不存在密钥，未灌装密钥:" + ret);
                return new TusnData("04", sn, null);
            }

            // mab is 32 zero bytes with serial plus random factor copied to the front, so shorter
            // input is zero padded; input longer than 32 bytes in GBK makes arraycopy throw and
            // ends in the outer catch.
            byte[] mab = new byte[32];
            byte[] tempBlock = new byte[16];
            String tempStr = sn + randomFactor;
            byte[] sSrcData = tempStr.getBytes("GBK");
            System.arraycopy(sSrcData, 0, mab, 0, sSrcData.length);
            logger.debug("a)由[硬件序列号+加密随机因子]构成MAC ELEMEMENT BLOCK（MAB）硬件序列号20+加密随机因子6:" + ISOUtils.hexString(mab));

            // Folds the 32 byte block into 16 by XORing its first half with its second half.
            for (int i = 0; i < 16; i++) {
                tempBlock[i] = (byte) (mab[i] ^ mab[16 + i]);
            }
            logger.debug("b)按每16个字节做异或，如果最后不满16个字节，则添加0X00:" + ISOUtils.hexString(tempBlock));

            //将计算结果tempBlock转换成32个HEXDECIMAL后计算加密
            String hexTempBlock = ISOUtils.hexString(tempBlock);
            byte[] hexTempByte = hexTempBlock.getBytes();
            logger.debug("c)将异或运算后的最后16个字节（RESULT BLOCK）转换成32 个HEXDECIMAL:" + ISOUtils.hexString(hexTempByte));

            // The key owner is set again just before encrypting, with the same value as the
            // earlier switch.
            ndkSecN.NDK_SecSetKeyOwner("_NL_TERM_MGR");
            byte[] temp2Block = new byte[16];
            sSrcData = new byte[16];
            // Only the first 16 hex characters are encrypted in this round.
            System.arraycopy(hexTempByte, 0, sSrcData, 0, sSrcData.length);
            ret = ndkSecN.NDK_SecCalcDes((byte) 0x44, (byte) 0xFF, sSrcData, 16, temp2Block, (byte) 16);
            if (ret == 0) {
                logger.debug("d)取前16 个字节用SM4加密:" + ISOUtils.hexString(temp2Block));

                Arrays.fill(tempBlock, (byte) 0x00);
                // The encrypted first half is XORed with the last 16 hex characters, then
                // encrypted again with the same key.
                for (int i = 0; i < 16; i++) {
                    tempBlock[i] = (byte) (temp2Block[i] ^ hexTempByte[16 + i]);
                }
                logger.debug("e)将加密后的结果与后16个字节异或:" + ISOUtils.hexString(tempBlock));

                Arrays.fill(temp2Block, (byte) 0x00);
                ret = ndkSecN.NDK_SecCalcDes((byte) 0x44, (byte) 0xFF, tempBlock, 16, temp2Block, (byte) 16);
                if (ret == 0) {
                    logger.debug("f)用异或的结果TEMP BLOCK 再进行一次SM4密钥算法运算:" + ISOUtils.hexString(temp2Block));
                    // The check value is the first eight hex characters of the second round
                    // output, that is its first four bytes.
                    checkValue = ISOUtils.hexString(temp2Block).substring(0, 8);
                    return new TusnData("04", sn, checkValue);
                }
            }
            // Reached when either encryption call returns non zero; the key exists but no check
            // value can be given.
            logger.error("人行密钥存在但加密失败!");
            return new TusnData("04", sn, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            logger.debug("####还原共享密钥区");
            // Runs on every return and exception above, putting the shared key area back to owner
            // "*" so later security calls do not stay on the switched owner.
            ndkSecN.NDK_SecSetKeyOwner("*");
        }
        return new TusnData("04", sn, null);
    }
}
