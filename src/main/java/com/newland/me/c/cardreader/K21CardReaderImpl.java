/*
 * Reads cards on the K21 path by sending CardReadRequest instead of the base OpenCardRequest, and
 * overrides every base method that touches the pending request or reader types so that only this
 * class's own fields are used. Each open variant converts the timeout to whole seconds, waits
 * three seconds beyond it, and records reader types from a CardReadResponse through
 * setLastReaderTypes or directly. The async variants differ in how they treat a
 * CardStatusResponse: listeners of K21CardReaderEvent receive it as a status event, while
 * listeners of OpenCardReaderEvent receive nothing for it. cancelCardRead cancels whichever
 * request an open variant stored last.
 */
package com.newland.me.c.cardreader;

import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.mtype.module.common.cardreader.K21CardReader;
import com.newland.mtype.module.common.cardreader.K21CardReaderEvent;
import com.newland.mtype.module.common.cardreader.OpenCardReaderEvent;
import com.newland.mtype.module.common.cardreader.OpenCardReaderResult;
import com.newland.mtype.module.common.cardreader.SearchCardRule;
import com.newland.mtype.module.common.rfcard.RFCardType;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.me.swipe.k21.reader.CardReadRequest;
import com.newland.me.swipe.k21.reader.CardReadRequest.CardReadResponse;
import com.newland.me.swipe.k21.reader.CardReadRequest.CardStatusResponse;
import com.newland.me.swipe.read.CloseCardReaderRequest;
import com.newland.mtypex.DeviceContext;
import com.newland.mtypex.DeviceEventSupport;
import com.newland.mtypex.command.CommandFuture;
import com.newland.mtypex.request.DeviceRequest;

import java.util.concurrent.TimeUnit;

/**
 * <p>File：K21CardReaderImpl.java</p>
 * <p>Comments：刷卡读卡接口实现类</p>
 *
 */
public class K21CardReaderImpl extends BaseCardReader implements K21CardReader {
    /**
     * This class keeps its own logger, pending request and reader types, separate from
     * BaseCardReader's. Methods inherited from the base class use the base copies.
     */
    public DeviceLogger logger2 = DeviceLoggerFactory.getLogger(K21CardReaderImpl.class);
    /**
     * Most recent request from any open variant in this class; cancelCardRead reads and clears it.
     */
    public DeviceRequest pendingCardReadRequest = null;
    /**
     * Null until a read response is handled; the async open variants reset it to null before
     * sending.
     */
    public ModuleType[] lastReaderTypes = null;

    /**
     * Called from the async event builders when a CardReadResponse arrives; being public, callers
     * can also overwrite the value.
     */
    public void setLastReaderTypes(ModuleType[] rTypes) {
        this.lastReaderTypes = rTypes;
    }

    @Override
    public ModuleType[] getLastReaderTypes() {
        return lastReaderTypes;
    }

    /**
     * Sets device context.
     *
     * @param deviceContext the device context
     */
    public K21CardReaderImpl(DeviceContext deviceContext) {
        super(deviceContext);

    }

    /**
     * Open card reader command
     *
     * @return the open card reader result
     */
    public OpenCardReaderResult openCardReader(String identScenario,
                                               ModuleType[] supportModes, RFCardType[] rfCardTypes,
                                               boolean waitCardOff, boolean keepReaderStatus,
                                               long timeout, TimeUnit timeoutTimeUnit) {
        // Truncating conversion: 2500 milliseconds become 2 seconds, and values under one second
        // become 0.
        int timeoutSeconds = (int) timeoutTimeUnit.toSeconds(timeout);
        CardReadRequest cardReadRequest = new CardReadRequest(identScenario,
                supportModes, false, keepReaderStatus,
                timeoutSeconds);

        // Assigned before execute blocks, so a concurrent cancelCardRead can cancel this request
        // while it is in flight.
        pendingCardReadRequest = cardReadRequest;

        // The local wait is the device timeout plus 3 seconds, for example 60 seconds becomes 63.
        CardReadResponse cardReadResponse = (CardReadResponse) execute(cardReadRequest,
                timeoutSeconds + 3, TimeUnit.SECONDS);
        // On a null response the method returns null and lastReaderTypes keeps the previous read's
        // types.
        if (cardReadResponse == null) {
            return null;
        }
        lastReaderTypes = cardReadResponse.getReaderTypes();

        return cardReadResponse.getResult();
    }

    /**
     * Async K21 variant whose listener also receives intermediate card status events, not only the
     * final read result.
     */
    public void openCardReader(String identScenario,
                               ModuleType[] supportModes,
                               boolean waitCardOff, boolean keepReaderStatus,
                               long timeout, TimeUnit timeoutTimeUnit,
                               final DeviceEventListener<K21CardReaderEvent> listener) {
        int timeoutSeconds = (int) timeoutTimeUnit.toSeconds(timeout);
        CardReadRequest cardReadRequest = new CardReadRequest(identScenario,
                supportModes, false, keepReaderStatus,
                timeoutSeconds);
        // Cleared so getLastReaderTypes returns null until this read's CardReadResponse is
        // handled.
        lastReaderTypes = null;

        // pendingCardReadRequest is assigned only after executeAsync returns, so until then
        // cancelCardRead acts on the previous request or on null.
        executeAsync(cardReadRequest,
                timeoutSeconds + 3, TimeUnit.SECONDS,
                listener, new DeviceEventSupport.EventBuilder() {
                    @Override
                    public DeviceEvent build(CommandFuture commandFuture) {
                        return createEvent(commandFuture);
                    }

                    // A null response gives an empty event, a status frame gives a status event,
                    // and anything else is treated as the final read; exceptions from
                    // checkResponse or the casts become error events.
                    public K21CardReaderEvent createEvent(CommandFuture commandFuture) {
                        try {
                            Object response = checkResponse(commandFuture);

                            if (response == null) {
                                return new K21CardReaderEvent();
                            } else if (response instanceof CardStatusResponse) {
                                // A status frame is reported to the listener and leaves
                                // lastReaderTypes untouched.
                                CardStatusResponse cardStatusResponse = (CardStatusResponse) response;

                                return new K21CardReaderEvent(cardStatusResponse.getStatus());

                            } else {
                                // 读卡完成
                                CardReadResponse cardReadResponse = (CardReadResponse) response;

                                // Any non-null response that is not a status frame is cast here; a
                                // different type throws ClassCastException, which the catch below
                                // turns into an error event.
                                setLastReaderTypes(cardReadResponse.getReaderTypes());
                                return new K21CardReaderEvent(cardReadResponse.getResult());
                            }

                        } catch (Exception e) {
                            // 接收响应异常
                            return new K21CardReaderEvent(e);
                        }
                    }

                });
        // 保存请求
        pendingCardReadRequest = cardReadRequest;
    }

    /**
     * Overrides the base async open so that it sends a CardReadRequest, while still delivering
     * OpenCardReaderEvent to a listener of the standard type.
     */
    public void openCardReader(String identScenario, ModuleType[] supportMode, RFCardType[] rfCardTypes,
                               boolean waitCardOff, boolean keepReaderStatus, long timeout, TimeUnit timeoutTimeUnit, final DeviceEventListener<OpenCardReaderEvent> listener) {
        int timeoutSeconds = (int) timeoutTimeUnit.toSeconds(timeout);

        CardReadRequest cardReadRequest = new CardReadRequest(identScenario,
                supportMode, false, keepReaderStatus,
                timeoutSeconds);
        // Reset before sending so readers of getLastReaderTypes see null until the final response
        // is handled.
        lastReaderTypes = null;
        // 发送设备
        executeAsync(cardReadRequest,
                timeoutSeconds + 3, TimeUnit.SECONDS,
                listener, new DeviceEventSupport.EventBuilder() {
                    @Override
                    public DeviceEvent build(CommandFuture commandFuture) {
                        return createEvent(commandFuture);
                    }

                    // A null response yields an empty event and any exception yields an error
                    // event; only a CardReadResponse sets the reader types.
                    public OpenCardReaderEvent createEvent(CommandFuture commandFuture) {

                        try {
                            Object response = checkResponse(commandFuture);
                            if (response == null) {
                                return new OpenCardReaderEvent();
                            } else if (response instanceof CardStatusResponse) {
                                // Intermediate card-status frame: no event, the final read result follows.
                                return null;
                            } else {
                                // 读卡完成
                                CardReadResponse cardReadResponse = (CardReadResponse) response;
                                // Goes through setLastReaderTypes, so it writes this class's field
                                // and never the hidden base field.
                                setLastReaderTypes(cardReadResponse.getReaderTypes());
                                return new OpenCardReaderEvent(cardReadResponse.getResult());
                            }
                        } catch (Exception e) {
                            // 接收响应异常
                            return new OpenCardReaderEvent(e);
                        }
                    }
                });
        // 保存请求
        pendingCardReadRequest = cardReadRequest;
    }

    /**
     * Delegates to the K21 async variant with a null scenario and false for waitCardOff, passing
     * the caller's modes, keepReaderStatus, timeout and listener through.
     */
    @Override
    public void openCardReader(ModuleType[] supportModes, boolean keepReaderStatus,
                               long timeout, TimeUnit timeoutTimeUnit,
                               DeviceEventListener<K21CardReaderEvent> listener,
                               SearchCardRule searchCardRule) {
        openCardReader(null, supportModes, false, keepReaderStatus, timeout, timeoutTimeUnit, listener);
    }


    @Override
    public String getExModuleType() {
        return null;
    }

    /**
     * Same close request as the base class: a CloseCardReaderRequest handed to send, with no use
     * of the pending request.
     */
    public void closeCardReader() {
        CloseCardReaderRequest closeCardReaderRequest = new CloseCardReaderRequest();
        send(closeCardReaderRequest);
    }

    /**
     * Cancels only pendingCardReadRequest; the base pendingRequest is untouched because no method
     * in this class sets it.
     */
    public void cancelCardRead() {
        // 获取当前的请求
        DeviceRequest currentRequest = pendingCardReadRequest;
        // Taking a local copy and clearing the field before cancel makes repeated calls, or a call
        // with nothing open, do nothing.
        if (currentRequest != null) {
            // 置为null
            pendingCardReadRequest = null;
            // 取消设备
            currentRequest.cancel();
        }
    }

    /**
     * Async variant that passes the swiperReadModel array to CardReadRequest in place of a
     * keepReaderStatus flag; its event mapping matches the K21 listener variant, including status
     * events.
     */
    public void openCardReaderAndCheckTrackData(String identScenario,
                                                ModuleType[] supportModes,
                                                boolean waitCardOff,
                                                SwiperReadModel[] swiperReadModel, long timeout,
                                                TimeUnit timeoutTimeUnit,
                                                final DeviceEventListener<K21CardReaderEvent> listener) {


        // Whole seconds after truncation; the same value is sent to the device and, plus 3, used
        // as the local wait.
        int timeoutSeconds = (int) timeoutTimeUnit.toSeconds(timeout);

        CardReadRequest cardReadRequest = new CardReadRequest(identScenario,
                supportModes, false, swiperReadModel,
                timeoutSeconds);
        // Cleared so a caller polling getLastReaderTypes sees null until this read completes.
        lastReaderTypes = null;
        // 发送设备
        executeAsync(cardReadRequest,
                timeoutSeconds + 3, TimeUnit.SECONDS,
                listener, new DeviceEventSupport.EventBuilder() {
                    @Override
                    public DeviceEvent build(CommandFuture commandFuture) {
                        return createEvent(commandFuture);
                    }

                    // Null response gives an empty event, a status frame a status event, and a
                    // CardReadResponse records reader types and carries the result; exceptions
                    // become error events.
                    public K21CardReaderEvent createEvent(CommandFuture commandFuture) {
                        try {
                            Object response = checkResponse(commandFuture);

                            if (response == null) {
                                return new K21CardReaderEvent();
                            } else if (response instanceof CardStatusResponse) {
                                CardStatusResponse cardStatusResponse = (CardStatusResponse) response;
                                return new K21CardReaderEvent(cardStatusResponse.getStatus());

                            } else {
                                // 读卡完成
                                CardReadResponse cardReadResponse = (CardReadResponse) response;
                                // Only the final read response changes the stored reader types.
                                setLastReaderTypes(cardReadResponse.getReaderTypes());
                                return new K21CardReaderEvent(cardReadResponse.getResult());
                            }

                        } catch (Exception e) {
                            // 接收响应异常
                            return new K21CardReaderEvent(e);
                        }
                    }
                });
        // 保存请求
        pendingCardReadRequest = cardReadRequest;

    }

    public ModuleType getStandardModuleType() {
        return ModuleType.COMMON_CARDREADER;
    }

    public boolean isStandardModule() {
        return true;
    }

    @Override
    public ModuleType[] getSupportCardReaderModule() {
        // Unlike the base class, the list also includes the RF card reader; a new array is
        // returned on each call.
        return new ModuleType[]{ModuleType.COMMON_SWIPER, ModuleType.COMMON_ICCARDREADER, ModuleType.COMMON_RFCARDREADER};
    }


}
