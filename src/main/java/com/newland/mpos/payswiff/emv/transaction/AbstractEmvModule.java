/*
 * Holds the EMV settings that a transaction reads when it builds its context: online PIN config,
 * PBOC encryption config, multi-app select flag, custom parameters and terminal type. Subclasses
 * supply the transaction controller through createController. getAccountInfo runs a full EMV flow
 * with a zero amount through such a controller. It blocks the caller on a private listener until
 * the flow finishes, fails or falls back, or until WAIT_TIMEOUT_MS passes. It then returns the
 * card details that the listener collected.
 */
package com.newland.mpos.payswiff.emv.transaction;

import android.content.Context;

import com.newland.mtype.module.common.emv.EmvCardInfo;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.emv.EmvTagRef;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.EmvTransferException;
import com.newland.mtype.module.common.emv.OnlinePinConfig;
import com.newland.mtype.module.common.emv.PBOCEncryConfig;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.BaseDeviceModule;
import com.newland.mtypex.DeviceContext;
import com.newland.mtypex.module.common.emv.EmvPackager;

import java.math.BigDecimal;
import java.util.Set;

public abstract class AbstractEmvModule extends BaseDeviceModule implements EmvModule{
    public AbstractEmvModule(DeviceContext inserter) {
        super(inserter);
    }

    public abstract EmvTransController createController(EmvControllerListener listener);

    /**
     * Upper bound for the blocking wait in getAccountInfo: 65 × 1000 = 65000 ms.
     */
    public static final int WAIT_TIMEOUT_MS=65*1000;
    /**
     * Built once and shared by every instance; getSystemSupportTagRef resolves tags through its
     * support mapping.
     */
    public static final EmvPackager EMV_PACKAGER= ISOUtils.newEmvPackager();
    /**
     * Read by a transaction through getOnlinePinConfig when it prepares its context. It is
     * volatile, so a value set on another thread is visible to the transaction that reads it.
     */
    public volatile OnlinePinConfig onlinePinConfig;
    public PBOCEncryConfig pbocEncryConfig;
    /**
     * A zero flag is left out of the transaction context; only non-zero values are passed on.
     */
    public byte muitiAppSelectFlag;
    public byte[] customParams;
    public byte[] emvTerminalType;

    @Override
    public void initEmvModule(Context context) {

    }

    @Override
    public void setOnlinePinConfig(OnlinePinConfig config) {
        this.onlinePinConfig=config;
    }

    public OnlinePinConfig getOnlinePinConfig() {
        return onlinePinConfig;
    }

    @Override
    public void setPBOCEncryConfig(PBOCEncryConfig config) {
        this.pbocEncryConfig=config;
    }

    public PBOCEncryConfig getPbocEncryConfig() {
        return pbocEncryConfig;
    }

    @Override
    public byte getMuitiAppSelectFlag() {
        return muitiAppSelectFlag;
    }

    @Override
    public void setMuitiAppSelectFlag(byte selectFlag) {
        this.muitiAppSelectFlag = selectFlag;
    }

    @Override
    public EmvTagRef getSystemSupportTagRef(int tag) {
        return  EMV_PACKAGER.getSupportTagMapping().get(tag);
    }

    /**
     * Creates a fresh controller, starts the flow, and waits on the listener's lock. It returns
     * card info only if onEmvFinished reported success. A recorded error is rethrown, and any
     * error that is not an EmvTransferException is wrapped after the flow is cancelled. The set
     * argument is not read.
     */
    @Override
    public EmvCardInfo getAccountInfo(Set<Integer> set) {
        AccountInfoListener listener = new AccountInfoListener();
        EmvTransController controller=createController(listener);
        // Amount 0.00 with null cashback takes the transaction type 0 branch of startEmv, and
        // online is not forced.
        controller.startEmv(new BigDecimal("0.00"),null,false);
        try{
            // Returns after a notify from the listener or after 65 s; an interrupt is swallowed,
            // so the state checks below still run.
            listener.await();
        }catch (InterruptedException e){

        }
        if(AccountInfoListener.isFinished(listener)){
            return AccountInfoListener.getCardInfo(listener);
        }else{
            if(AccountInfoListener.getError(listener)!=null){
                if(AccountInfoListener.getError(listener) instanceof EmvTransferException){
                    throw (EmvTransferException)AccountInfoListener.getError(listener);
                }else{
                    controller.cancelEmv();
                    throw new EmvTransferException("failed to get acct info!",AccountInfoListener.getError(listener));
                }

            }
        }
        // Reached when the wait timed out with no error, or when the flow finished unsuccessfully
        // without an error.
        return null;
    }

    @Override
    public void setCustomParams(byte[] cusParams) {
        this.customParams = cusParams;
    }

    @Override
    public byte[] getCustomParams() {
        return this.customParams;
    }

    @Override
    public void setEmvTerminalType(byte[] termialTYpe) {
        this.emvTerminalType = termialTYpe;
    }

    @Override
    public byte[] getEmvTerminalType() {
        return emvTerminalType;
    }

    /**
     * Collects the outcome of a getAccountInfo run; every terminal callback sets its field and
     * notifies under the same lock that await waits on.
     */
    private static class AccountInfoListener implements EmvControllerListener{
        public Object lock=new Object();
        public boolean finished=false;
        public EmvCardInfo cardInfo;
        public Throwable error;



        public void await() throws InterruptedException {
            synchronized (lock){
               lock.wait(WAIT_TIMEOUT_MS);
            }
        }

        @Override
        public void onRequestTransferConfirm(EmvTransController emvTransController, EmvTransInfo emvTransInfo) throws Exception {
            // Confirms automatically, so the flow moves past the confirm step without a user
            // prompt.
            emvTransController.transferConfirm(true);
        }

        @Override
        public void onRequestOnline(EmvTransController controller, EmvTransInfo transInfo) throws Exception {

        }

        @Override
        public void onRequestPinEntry(EmvTransController emvTransController, EmvTransInfo emvTransInfo) throws Exception {
        }

        @Override
        public void onRequestSelectApplication(EmvTransController emvTransController, EmvTransInfo emvTransInfo) throws Exception {
        }

        @Override
        public void onEmvFinished(boolean success, EmvTransInfo transInfo) throws Exception {
            synchronized (lock){
                finished=success;
                // The card info is built even on failure, but getAccountInfo returns it only when
                // finished is true.
                cardInfo=new EmvCardInfo(transInfo.getCardNo(),transInfo.getInterface_device_serial_number(),transInfo.getCardSequenceNumber(),transInfo.getCardExpirationDate());
                lock.notify();
            }
        }

        @Override
        public void onError(EmvTransController emvTransController, Exception e) {
            synchronized (lock){
                error=e;
                lock.notify();
            }
        }

        @Override
        public void onFallback(EmvTransInfo info) throws Exception {
            synchronized (lock){
                // Fallback is recorded as an EmvTransferException, so getAccountInfo rethrows it
                // unchanged instead of wrapping it.
                error=new EmvTransferException("transfer to fallback");
                lock.notify();
            }
        }

        public static boolean isFinished(AccountInfoListener listener){
            return listener.finished;
        }

        public static EmvCardInfo getCardInfo(AccountInfoListener listener){
            return listener.cardInfo;
        }

        public static Throwable getError(AccountInfoListener listener){
            return listener.error;
        }
    }
}
