/*
 * Implements the card reader module by sending open and close requests to the device through the
 * base module's execute, executeAsync and send helpers. Both open variants convert the timeout to
 * whole seconds, build an OpenCardRequest, wait three seconds longer than that timeout for the
 * response and copy the reported reader types into lastReaderTypes. The most recent open request
 * is kept in pendingRequest so that cancelCardRead can cancel it. Closing the reader is a separate
 * request sent through send.
 */
package com.newland.me.c.cardreader;

import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.mtype.module.common.cardreader.CardReader;
import com.newland.mtype.module.common.cardreader.OpenCardReaderEvent;
import com.newland.mtype.module.common.cardreader.OpenCardReaderResult;
import com.newland.mtype.module.common.rfcard.RFCardType;
import com.newland.me.swipe.read.CloseCardReaderRequest;
import com.newland.me.swipe.read.OpenCardRequest;
import com.newland.me.swipe.read.OpenCardRequest.OpenCardResponse;
import com.newland.mtypex.BaseDeviceModule;
import com.newland.mtypex.DeviceContext;
import com.newland.mtypex.DeviceEventSupport;
import com.newland.mtypex.command.CommandFuture;
import com.newland.mtypex.request.DeviceRequest;

import java.util.concurrent.TimeUnit;

/**
 * <p>File：BaseCardReader.java</p>
 * <p>Comments：刷卡读卡接口实现类</p>
 *
 */
public class BaseCardReader extends BaseDeviceModule implements CardReader {
    public DeviceLogger logger = DeviceLoggerFactory.getLogger(BaseCardReader.class);
    /**
     * Most recent open request from either overload and the only target of cancelCardRead;
     * cancelCardRead sets it back to null.
     */
    public DeviceRequest pendingRequest = null;
    /**
     * Reader types from the last completed open; null until one completes, and the async overload
     * resets it to null when it starts.
     */
    public ModuleType[] lastReaderTypes = null;

    @Override
    public ModuleType[] getLastReaderTypes() {
        // Returns the stored array itself, so callers share the reference that the open methods
        // replace.
        return lastReaderTypes;
    }

    /**
     * Sets device context.
     *
     * @param deviceContext the device context
     */
    public BaseCardReader(DeviceContext deviceContext) {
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
        // TimeUnit.toSeconds truncates, so 1500 milliseconds becomes 1 second and anything under
        // one second becomes 0.
        int timeoutSeconds = (int) timeoutTimeUnit.toSeconds(timeout);
        OpenCardRequest openCardRequest = new OpenCardRequest(identScenario,
                supportModes, rfCardTypes, waitCardOff, keepReaderStatus,
                timeoutSeconds);

        // Stored before the blocking execute call, so cancelCardRead can reach this request while
        // execute is still waiting.
        pendingRequest = openCardRequest;

        // The local wait is the device timeout plus a three-second margin, for example a 30-second
        // request is waited on for 33 seconds.
        OpenCardResponse openCardResponse = (OpenCardResponse) execute(openCardRequest,
                timeoutSeconds + 3, TimeUnit.SECONDS);
        // A null response returns null and leaves lastReaderTypes holding the value from the
        // previous read.
        if (openCardResponse == null) {
            return null;
        }
        lastReaderTypes = openCardResponse.getReaderTypes();

        return openCardResponse.getResult();
    }

    public void openCardReader(String identScenario, ModuleType[] supportMode, RFCardType[] rfCardTypes,
                               boolean waitCardOff, boolean backTrackData, long timeout, TimeUnit timeoutTimeUnit, final DeviceEventListener<OpenCardReaderEvent> listener) {
        int timeoutSeconds = (int) timeoutTimeUnit.toSeconds(timeout);

        OpenCardRequest openCardRequest = new OpenCardRequest(identScenario,
                supportMode, rfCardTypes, waitCardOff, backTrackData,
                timeoutSeconds);
        // Cleared before sending, so getLastReaderTypes returns null until this read's response
        // has been handled.
        lastReaderTypes = null;
        // 发送设备
        executeAsync(openCardRequest,
                timeoutSeconds + 3, TimeUnit.SECONDS,
                listener, new DeviceEventSupport.EventBuilder() {
                    @Override
                    public DeviceEvent build(CommandFuture commandFuture) {
                        return createEvent(commandFuture);
                    }

                    // Maps the command result to an event: a null response gives an empty event, a
                    // response records its reader types and carries its result, and any exception
                    // from checkResponse or the cast becomes an error event instead of propagating
                    // out of the builder.
                    public OpenCardReaderEvent createEvent(CommandFuture commandFuture) {

                        try {
                            Object response = checkResponse(commandFuture);
                            if (response == null) {
                                return new OpenCardReaderEvent();
                            } else {
                                // 读卡完成
                                OpenCardResponse openCardResponse = (OpenCardResponse) response;
                                // Only a completed response updates the reader types; the null and
                                // error paths leave them null as set before sending.
                                lastReaderTypes = openCardResponse.getReaderTypes();
                                return new OpenCardReaderEvent(openCardResponse.getResult());
                            }
                        } catch (Exception e) {
                            // 接收响应异常
                            return new OpenCardReaderEvent(e);
                        }
                    }
                });
        // 保存请求
        pendingRequest = openCardRequest;
    }


    /**
     * The request is saved only after executeAsync returns, so a cancel issued before then finds
     * the previous request or null.
     */
    @Override
    public String getExModuleType() {
        // No extended module type is reported.
        return null;
    }

    @Override
    public void closeCardReader() {
        CloseCardReaderRequest closeCardReaderRequest = new CloseCardReaderRequest();
        send(closeCardReaderRequest);
    }

    @Override
    public void cancelCardRead() {
        // 获取当前的请求
        DeviceRequest currentRequest = pendingRequest;
        // Reading the field into a local first gives a single reference to test and cancel;
        // clearing it before cancel makes a second call, or a call with nothing open, do nothing.
        if (currentRequest != null) {
            // 置为null
            pendingRequest = null;
            // 取消设备
            currentRequest.cancel();
        }
    }

    @Override
    public ModuleType getStandardModuleType() {
        return ModuleType.COMMON_CARDREADER;
    }

    @Override
    public boolean isStandardModule() {
        return true;
    }

    @Override
    public ModuleType[] getSupportCardReaderModule() {
        // A new array is built on each call, so callers may modify the result without affecting
        // later calls.
        return new ModuleType[]{ModuleType.COMMON_SWIPER, ModuleType.COMMON_ICCARDREADER};
    }
}
