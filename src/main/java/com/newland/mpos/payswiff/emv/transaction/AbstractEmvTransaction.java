/*
 * Drives one EMV transaction as a state machine over TransStep values. startTransaction builds a
 * PbocTransContext from the module's settings and then runs advance on a new thread. Each advance
 * picks the next step, tells the device which PBOC step to run through runEmvStep, and passes the
 * result code to a step handler. The handler may call advance again, ask the listener for input,
 * or end the flow. After ACCEPTED the flow can go online. The listener then answers through
 * secondIssuance, which runs runSecondIssuance and finishes. Every listener callback runs on its
 * own new thread, and finishEmv makes completeEmv run at most once per transaction.
 */
package com.newland.mpos.payswiff.emv.transaction;

import com.newland.mpos.payswiff.me.pin.PinConfigEncoder;
import com.newland.mpos.payswiff.me.message.codec.IntCodec;
import com.newland.mpos.payswiff.me.cardreader.CardReaderModule;
import com.newland.mtype.Device;
import com.newland.mtype.ModuleType;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.mtype.module.common.emv.AbstractEmvPackage;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.EmvTransferException;
import com.newland.mtype.module.common.emv.OnlinePinConfig;
import com.newland.mtype.module.common.emv.PBOCEncryConfig;
import com.newland.mtype.module.common.emv.ProcessEmvStepException;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtype.module.common.pin.KeyManageType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.util.Dump;
import com.newland.mtype.util.ISOUtils;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractEmvTransaction implements EmvTransController {
    /**
     * Codes read from transInfo.getExecuteRslt(). RESULT_CANCEL has no branch in
     * DefaultStepHandler, so it ends as an unknown-code error.
     */
    public static final int RESULT_CONTINUE = 0;
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_DECLINED = 2;
    public static final int RESULT_ONLINE = 3;
    public static final int RESULT_FALLBACK = 4;
    public static final int RESULT_ERROR = 255;
    public static final int RESULT_ABORT = 252;
    public static final int RESULT_CANCEL = 254;
    public static final int RESULT_RETRY = 240;

    /**
     * Values sent to the device via setPbocStep. Only the ones mapped in the static block are
     * reachable.
     */
    public static final int PBOC_STEP_0 = 0;
    public static final int PBOC_STEP_1 = 1;
    public static final int PBOC_STEP_2 = 2;
    public static final int PBOC_STEP_3 = 3;
    public static final int PBOC_STEP_4 = 4;
    public static final int PBOC_STEP_5 = 5;
    public static final int PBOC_STEP_6 = 6;
    public static final int PBOC_STEP_7 = 7;
    public static final int PBOC_STEP_8 = 8;

    public static DeviceLogger LOGGER=DeviceLoggerFactory.getLogger(AbstractEmvTransaction.class);
    /**
     * Only START, TRANSFER_CONFIRM, CARD_READ, ACCEPTED and FALLBACK_CONFIRM have codes; advance
     * throws if the step list leads to any other step.
     */
    public static Map<TransStep,Integer> STEP_TO_PBOC_CODE=new HashMap<TransStep, Integer>();
    public static byte[] TRANS_CONTEXT_TAGS;

    static {
        STEP_TO_PBOC_CODE.put(TransStep.START, PBOC_STEP_0);
        STEP_TO_PBOC_CODE.put(TransStep.TRANSFER_CONFIRM, PBOC_STEP_1);
        STEP_TO_PBOC_CODE.put(TransStep.CARD_READ, PBOC_STEP_4);
        STEP_TO_PBOC_CODE.put(TransStep.ACCEPTED, PBOC_STEP_6);
        STEP_TO_PBOC_CODE.put(TransStep.FALLBACK_CONFIRM, PBOC_STEP_8);

        // Tags referenced by EmvTransInfo, encoded once. They are used as the PBOC encryption data
        // when the module has no PBOC config.
        Set<Integer> tag14 = AbstractEmvPackage.getRelativeTags(EmvTransInfo.class);
        TRANS_CONTEXT_TAGS = TransContextUtil.encodeTags(tag14);
        LOGGER.debug("trans context:"+ Dump.getHexDump(TRANS_CONTEXT_TAGS));
    }

    public EmvControllerListener listener;
    public CardReaderModule cardReader;
    public Device device;
    /**
     * The two-argument constructor keeps this default list; the three-argument one replaces it.
     */
    public List<TransStep> steps = TransStep.defaultSteps();
    /**
     * Besides tracking progress, the current value is the monitor for the synchronized blocks
     * below. The lock object therefore changes whenever the step changes.
     */
    public volatile TransStep currentStep = TransStep.IDLE;

    /**
     * Set true only when the ACCEPTED step returns RESULT_ONLINE. advance uses it to choose ONLINE
     * or FINISHED after ACCEPTED.
     */
    public boolean transferAccepted = false;

    public OnlinePinConfig onlinePinConfig;
    public PBOCEncryConfig pbocEncryConfig;

    public EmvTransInfo transInfo;
    public PbocTransContext transContext;
    public SecondIssuanceRequest secondIssuanceRequest;

    /**
     * Steps without an entry are handled by a new DefaultStepHandler.
     */
    public final Map<TransStep, StepHandler> stepHandlers = new HashMap<TransStep, StepHandler>();

    public AbstractEmvTransaction(Device device,
                                     EmvControllerListener listener, List<TransStep> steps) {
        this.listener = listener;
        this.device = device;
        this.cardReader = device.getStandardModule(ModuleType.COMMON_CARDREADER);
        this.steps = steps;
        initStepHandlers();
    }

    public AbstractEmvTransaction(Device device,
                                     EmvControllerListener listener) {
        this.listener = listener;
        this.device = device;
        this.cardReader = device.getStandardModule(ModuleType.COMMON_CARDREADER);
        initStepHandlers();
    }

    @Override
    public void startEmv(BigDecimal authAmount, BigDecimal cashbackAmount, boolean forcedOnline) {
        if ( cashbackAmount != null && cashbackAmount.compareTo(new BigDecimal("0.00")) > 0){
            startTransaction(4, 1,authAmount,cashbackAmount,forcedOnline);
        }else {
            startTransaction(0, 1,authAmount,null,forcedOnline);
        }
    }

    @Override
    public void startEmv(int tranType, int tranSubType, BigDecimal authAmount, boolean forcedOnline) {
        startTransaction(tranType,tranSubType,authAmount,null,forcedOnline);
    }

    @Override
    public void startEmv(int tranType, int tranSubType, BigDecimal authAmount, BigDecimal otherAuthAmount, boolean forcedOnline) {
        startTransaction(tranType,tranSubType,authAmount,otherAuthAmount,forcedOnline);
    }

    /**
     * beforeStart and prepareTransaction run on the caller's thread, so their exceptions reach the
     * caller. Examples are a missing media type or a bad PIN config. Once the worker thread
     * starts, this returns, and later failures reach the listener's onError instead.
     */
    public void startTransaction(int tranType, int transSubType, BigDecimal authAmount, BigDecimal otherAuthAmount, boolean forcedOnline){
        beforeStart();
        prepareTransaction(tranType,transSubType,authAmount,otherAuthAmount, forcedOnline);
        new Thread(new Runnable() {
            @Override
            public void run() {
                AbstractEmvTransaction.this.advance();
            }
        }).start();
    }

    public abstract void beforeStart();

    @Override
    public void transferConfirm(boolean confirm) {
        if(!confirm){
            finishTransaction(false);
        }else{
            advance();
        }
    }

    @Override
    public void selectApplication(byte[] appId) {
        currentStep = TransStep.IDLE;
        transContext.setSelectFlag(1);
        transContext.setSelectedApp(appId);
        advance();
    }



    /**
     * One state-machine step. It picks the next step, handles the special ONLINE and
     * SECOND_ISSUANCE steps and the end of the flow, and otherwise runs the step on the device and
     * hands the result to the step's handler. Handlers often call advance again, so a run of
     * RESULT_CONTINUE steps recurses on one thread. Any exception, including from handlers, goes
     * to handleError.
     */
    public void advance(){
        try{
            if(currentStep==null){
                throw new EmvTransferException("current step should not be null!");
            }
            TransStep nextStep=null;
            synchronized (currentStep){
                // 依据当前步骤获取下一步。
                if(currentStep == TransStep.ACCEPTED){
                    //  accepted === > online --> second issuance
                    if(transferAccepted){
                        nextStep = TransStep.ONLINE;
                    }else{
                        nextStep = TransStep.FINISHED;
                    }
                }else if(currentStep == TransStep.ONLINE){
                    nextStep = TransStep.SECOND_ISSUANCE;
                }else{
                    // For the remaining steps, the configured list decides what comes next.
                    nextStep=currentStep.nextStep(steps);
                }
            }
            // 以下情况直接交易成功。1、下一步为空，2、下一步为交易结束
            if(nextStep==null||nextStep== TransStep.FINISHED){
                finishTransaction(true);
                return;
            }
            // No device command runs for ONLINE: the listener is asked to go online and must later
            // call secondIssuance.
            if(nextStep== TransStep.ONLINE){
                startOnline(transInfo);
                return;
            }
            if( nextStep == TransStep.SECOND_ISSUANCE){
                processSecondIssuance();
                return;
            }

            currentStep=nextStep;
            Integer pbocCode = STEP_TO_PBOC_CODE.get(currentStep);
            if(pbocCode == null){
                throw new EmvTransferException("unknown step translate to pboc step:"+ nextStep);
            }
            transContext.setPbocStep(pbocCode);
            if(transInfo==null){
                transInfo=new EmvTransInfo();
            }
            // 开始执行
            transInfo=runEmvStep(transContext,transInfo);
            if(transInfo ==null){
                throw new EmvTransferException("Emv data return empty");
            }
            StepHandler handler=stepHandlers.get(currentStep);
            if(handler==null){
                handler=new DefaultStepHandler();
            }
            handler.handle();
        }catch (Exception e){
            handleError(e);
        }
    }

    /**
     * onEmvFinished is sent even if finishEmv threw; in that case onError is also sent, from
     * handleError.
     */
    public void finishTransaction(boolean success){
        try{
            finishEmv(success);
        }catch (Exception e){
            handleError(e);
        }finally {
           notifyEmvFinished(success,transInfo);
        }
    }

    /**
     * Ends the device session as failed and reports onFallback instead of onEmvFinished.
     */
    public void cancelTransaction(){
        try{
            finishEmv(false);
        }catch (Exception e){
            handleError(e);
        }finally {
            notifyFallback(transInfo);
        }
    }

    /**
     * A failure in completeEmv is only logged, so the original error is the one reported through
     * onError.
     */
    public void handleError(Exception e) {
        try{
            finishEmv(false);
        }catch (Exception e1){
            LOGGER.error("invoke emv finish command failed!",e1);
        }finally {
            notifyError(e);
        }
    }

    /**
     * Only valid from ACCEPTED. The step is switched before the listener is notified, so a quick
     * secondIssuance call sees ONLINE.
     */
    private void startOnline(final EmvTransInfo onlineReq) throws Exception {
        synchronized (currentStep){
            if(currentStep!=TransStep.ACCEPTED){
                throw new EmvTransferException("not accepted step:"+currentStep);
            }
            currentStep= TransStep.ONLINE;
        }
        notifyRequestOnline(onlineReq);
    }

    /**
     * Reached through advance when the step is ONLINE. SUCCESS finishes as success; DECLINED,
     * FALLBACK and ERROR finish as failure. Any other or missing code becomes a
     * ProcessEmvStepException that goes to handleError.
     */
    private void processSecondIssuance(){
        if(currentStep==null){
            throw new EmvTransferException("not accepted step:"+currentStep);
        }


        synchronized (currentStep){
            if(currentStep!=TransStep.ONLINE){
                throw new EmvTransferException("not accepted step:"+currentStep);
            }

            currentStep= TransStep.SECOND_ISSUANCE;
        }

        if (secondIssuanceRequest==null){
            throw new EmvTransferException("second issuance request should not be null!");
        }
        try{
            // A fresh info object, so the result fields come only from the second-issuance run.
            transInfo = new EmvTransInfo();
            transInfo=runSecondIssuance(transContext,secondIssuanceRequest,transInfo);
            Integer processCode = transInfo.getExecuteRslt();
            if (processCode == null){
                throw new ProcessEmvStepException(-1, "processing meet unknown rslt: processCode == null");
            }
            switch (processCode){
                case RESULT_SUCCESS:{
                    finishTransaction(true);
                    break;
                }
                case RESULT_DECLINED:
                case RESULT_FALLBACK:
                case RESULT_ERROR:{
                    finishTransaction(false);
                    break;
                }


                default:{
                    throw new ProcessEmvStepException(processCode,"unknown processingCode:"+processCode+",currentStep:"+currentStep);
                }
            }
        }catch (Exception e){
            handleError(e);
        }
    }

    /**
     * FINISHED is set before completeEmv runs. A later call, such as the one from handleError
     * after completeEmv threw, returns early and does not repeat the command.
     */
    private void finishEmv(boolean success){
        synchronized (currentStep){
            if(currentStep==TransStep.FINISHED){
                return;
            }
            currentStep=TransStep.FINISHED;
        }
        completeEmv(transContext,success);
    }


    private void notifySelectApplication(EmvTransInfo info){
        try{
            listener.onRequestSelectApplication(this,info);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Builds the context that every later runEmvStep and completeEmv call receives. Amounts become
     * cent strings, and the PIN config is encoded by buildPinConfigPayload. Custom params and
     * terminal type are passed as the module holds them, possibly null.
     */
    private void prepareTransaction(int tranType, int transSubType, BigDecimal authAmount, BigDecimal cashbackAmt, boolean forcedOnline) {
        transContext = new PbocTransContext();
        AbstractEmvModule emvModule=getEmvModule();
        // Contact IC support wins over contactless support when the reader supports both; with
        // neither, defaultMediaType decides.
        if(supportsModule(ModuleType.COMMON_ICCARD)){
            transContext.setMediaType(0);
        }else if (supportsModule(ModuleType.COMMON_NCCARD)){
            transContext.setMediaType(1);
        }else {
            transContext.setMediaType(defaultMediaType());
        }
        transContext.setTransType(tranType);
        transContext.setTransSubType(transSubType);
        // 金额
        if(authAmount!=null) {
            transContext.setAmount(formatAmount(authAmount));
        }
        if(cashbackAmt!=null) {
            transContext.setOtherAmount(formatAmount(cashbackAmt));
        }

        transContext.setForceOnline(forcedOnline);
        // pin配置
        onlinePinConfig = emvModule.getOnlinePinConfig();
        if(onlinePinConfig!=null){
            transContext.setPinConfig(buildPinConfigPayload(onlinePinConfig));
        }

        pbocEncryConfig = emvModule.getPbocEncryConfig();
        // Without a PBOC config, the static tag list is sent. Otherwise the config's plain tag
        // string is converted to BCD.
        if(pbocEncryConfig==null){
            transContext.setPbocEncryData(TRANS_CONTEXT_TAGS);
        }else {
            transContext.setPbocEncryData(ISOUtils.str2bcd(pbocEncryConfig.getPlainTag(),true));
        }

        // 多应用选择标识
        if(emvModule.getMuitiAppSelectFlag()!=0){
            transContext.setMultiAppSelectFlag(emvModule.getMuitiAppSelectFlag());
        }

         // 自定义参数
        transContext.setCustomParams(emvModule.getCustomParams());

        // 终端类型
        transContext.setEmvTerminalType(emvModule.getEmvTerminalType());
    }

    /**
     * Throws unless a subclass overrides it, so a reader supporting neither card module cannot
     * start a transaction.
     */
    public int defaultMediaType(){
        throw new EmvTransferException("should not start an emv transfer without mediatype!");
    }
    
    /**
     * Both confirm steps ask the listener before continuing when the device returns
     * RESULT_CONTINUE.
     */
    private void initStepHandlers(){
        stepHandlers.put(TransStep.TRANSFER_CONFIRM,new TransferConfirmHandler());
        stepHandlers.put(TransStep.FALLBACK_CONFIRM,new TransferConfirmHandler());
    }

    /**
     * Runs on a new thread so advance's thread is not held by the listener; a listener exception
     * is routed to handleError.
     */
    private void notifyRequestOnline(final EmvTransInfo onlineReq){
        runInThread(new Runnable() {
            @Override
            public void run() {
                try{
                    listener.onRequestOnline(AbstractEmvTransaction.this,onlineReq);
                }catch (Exception error){
                    handleError(error);
                }
            }
        });
    }

    private void notifyFallback(final EmvTransInfo fallbackInfo){
        runInThread(new Runnable() {
            @Override
            public void run() {
                try{
                    listener.onFallback(fallbackInfo);
                }catch (Exception error){
                    handleError(error);
                }
            }
        });

    }


    /**
     * Exceptions from onError are only logged and are not passed back into handleError.
     */
    private void notifyError(final Exception error){
        runInThread(new Runnable() {
            @Override
            public void run() {
                try {
                    LOGGER.info("publish emv error!",error);
                    listener.onError(AbstractEmvTransaction.this,error);
                }catch (Exception e){
                    LOGGER.error("do listener onEmvError meeting error!",e);
                }
            }
        });

    }

    private void notifyEmvFinished(final boolean success,final EmvTransInfo transInfoFinal){
        runInThread(new Runnable() {
            @Override
            public void run() {
                try{
                    listener.onEmvFinished(success,transInfoFinal);
                }catch (Exception error){
                    handleError(error);
                }
            }
        });

    }
    public abstract void completeEmv(PbocTransContext context,boolean success);

    public abstract EmvTransInfo runEmvStep(PbocTransContext context, EmvTransInfo info);

    public abstract EmvTransInfo runSecondIssuance(PbocTransContext context,SecondIssuanceRequest request,EmvTransInfo info);

    private static interface StepHandler{
        void handle();
    }

    private void runInThread(Runnable run){
        new Thread(run).start();
    }

    /**
     * Rounds to cents and rejects more than 12 digits; for example, 12.345 rounds to 12.35 and
     * gives "1235".
     */
    private String formatAmount(BigDecimal amt) {
        BigDecimal tmp = amt.setScale(2, RoundingMode.HALF_UP);
        long amtCents = tmp.multiply(new BigDecimal("100")).toBigInteger().longValue();
        if (amtCents > 999999999999L) {
            throw new IllegalArgumentException("amt out of range:" + amtCents);
        }
        return Long.toString(amtCents);
    }

    /**
     * Writes, in order: key index, PIN type, a zero byte and 20 'F' bytes. Then come the
     * BCD-prefixed external key, max input length, 10 padding bytes, the enter flag as 1 or 0, the
     * timeout, and the BCD-prefixed GBK display text. Any failure, including a null working key or
     * null display text, is rethrown as EmvTransferException.
     */
    private byte[] buildPinConfigPayload(OnlinePinConfig config){
        byte[] payload=null;
        if(config==null){
            return payload;
        }
        try{
            ByteArrayOutputStream os =new ByteArrayOutputStream();
            WorkingKey workingKey = config.getWorkingKey();
            byte[] extWk = null;
            int wkIndex=0;

            if(workingKey==null){
                throw new IllegalArgumentException("wk should not be null!");
            }else{
                // The index is sent in both cases; key bytes are sent only for an external working
                // key, and an internal key gets a zero-length key field.
                if(workingKey.isUsingOutWK()){
                    wkIndex=workingKey.getIndex();
                    extWk = workingKey.getWk();
                }else{
                    wkIndex=workingKey.getIndex();
                    extWk = new byte[0];
                }
            }

            // 作业类型
            KeyManageType pinManageType=config.getPinManageType();
            // 最大输入长度
            int maxInLen = config.getInputMaxLen();
            // pin补白
            byte[] pinPadding=config.getPinPadding();
            // 输入完毕事件通知
            boolean notifyOnInputCompleted = config.isEnterEnabled();
            // 超时描述
            int timeoutSecs = config.getTimeout();
            // 显示内容
            String displayDesc=config.getDisplayContent();
            IntCodec intEncoder=new IntCodec();

            os.write(intEncoder.encode(wkIndex));
            os.write(new PinConfigEncoder.PinTypeEncoder().encode(pinManageType));// 作业类型
            os.write(0);
            byte[] mainFactors= new byte[20];
            Arrays.fill(mainFactors,(byte)'F');
            os.write(mainFactors);


            os.write(ISOUtils.intToBCD(extWk.length, 4, true));
            os.write(extWk);
            os.write(intEncoder.encode(maxInLen)); // 最大可输入长度
            // Missing padding defaults to ten zero bytes; padding of any other length than 10 is
            // rejected.
            if(pinPadding==null){
                pinPadding=new byte[10];
                Arrays.fill(pinPadding,(byte)0);
            }
            if(pinPadding.length!=10){
                throw new EmvTransferException("pin padding length should be 10!");
            }


            os.write(pinPadding);
            if(notifyOnInputCompleted){
                os.write(intEncoder.encode(1));
            }else{
                os.write(intEncoder.encode(0));
            }
            os.write(intEncoder.encode(timeoutSecs));
            byte[] descEnc = displayDesc.getBytes("GBK");
            os.write(ISOUtils.intToBCD(descEnc.length, 4, true));
            os.write(descEnc);
            payload=os.toByteArray();
            LOGGER.debug("pin config payload:"+ Dump.getHexDump(payload));
        }catch (Exception e){
            throw new EmvTransferException("failed to create pinconfg payload:"+e.getMessage(),e);
        }
        return payload;
    }

    /**
     * On RESULT_CONTINUE it asks the listener to confirm on a new thread. The flow then resumes
     * only when the listener calls transferConfirm.
     */
    private class TransferConfirmHandler extends DefaultStepHandler implements StepHandler{
        
        @Override
        public boolean isProcessable(int processCode){
            return true;
        }
        
        @Override
        public void onProcessed(int rslt) {
            try{
                listener.onRequestTransferConfirm(AbstractEmvTransaction.this,transInfo);
            }catch (Exception error){
                handleError(error);
            }
        }
    }

    /**
     * Maps a step's result code to the next action. Subclass handlers change only what happens on
     * RESULT_CONTINUE.
     */
    private class DefaultStepHandler implements StepHandler{

        public boolean isProcessable(int processCode){
            return false;
        }
        
        public void onProcessed(int rslt){
        	
        }
        private boolean isFallbackCode(int processCode){
            return processCode == RESULT_FALLBACK;
        }

        /**
         * Checks are ordered so that step-specific outcomes at ACCEPTED come before the generic
         * codes. For example, RESULT_SUCCESS finishes the flow only at ACCEPTED; at any other step
         * it reaches the unknown-code exception.
         */
        @Override
        public void handle() {
            if(transInfo==null||transInfo.getExecuteRslt()==null){
                handleError(new ProcessEmvStepException(-1,"processing meet unknown rslt:"+(transInfo==null?"transInfo == null":"processCode == null")));
                return;
            }

            final Integer rslt=transInfo.getExecuteRslt();
            if((currentStep == TransStep.ACCEPTED) && rslt == RESULT_ONLINE){
                //  认证转联机请求。
                setTransferAccepted(AbstractEmvTransaction.this,true);
                // With transferAccepted set, this advance moves from ACCEPTED to ONLINE and
                // notifies the listener.
                advance();
                return;
            }else if((rslt == RESULT_DECLINED) || (rslt == RESULT_ERROR) || (rslt == RESULT_ABORT)){
                // 交易失败。
                finishTransaction(false);
                return;
            }else if(currentStep == TransStep.ACCEPTED && rslt == RESULT_SUCCESS ){
                // 对于安全认证回送的交易成功消息。
                finishTransaction(true);
                return;
            }

            if(rslt== RESULT_CONTINUE){
                if(isProcessable(rslt)){
                    runAsync(AbstractEmvTransaction.this,new Runnable() {
                        @Override
                        public void run() {
                            try{
                                onProcessed(rslt);
                            }catch (Exception e){
                                handleError(e);
                            }
                        }
                    });
                }else{
                    // Non-confirm steps continue directly to the next step on this thread.
                    advance();
                }
                return;
            }else if(isFallbackCode(rslt)){
                cancelTransaction();
                return;
            }else if(rslt == RESULT_RETRY){
                // The listener is asked to choose an application, and its answer comes back
                // through selectApplication, which restarts the walk.
                selectApplicationOf(AbstractEmvTransaction.this,transInfo);
            }else {
                // Thrown inside advance's try, so it reaches handleError.
                throw new ProcessEmvStepException(rslt,"unknown processingCode:"+rslt+",currentStep:"+currentStep);
            }
        }
    }

    /**
     * Static accessors used by the inner handlers to reach this instance's state and helpers.
     */
    public static void runAsync(AbstractEmvTransaction tran,Runnable run){
        tran.runInThread(run);
    }

    public static EmvControllerListener listenerOf(AbstractEmvTransaction tran){
        return tran.listener;
    }

    public static EmvTransInfo readTransInfo(AbstractEmvTransaction tran){
        return tran.transInfo;
    }

    public static boolean setTransferAccepted(AbstractEmvTransaction tran,boolean accepted){
        return tran.transferAccepted = accepted;
    }

    public static TransStep getCurrentStep(AbstractEmvTransaction tran){
        return tran.currentStep;
    }

    public static  void selectApplicationOf(AbstractEmvTransaction tran,EmvTransInfo transInfo){
        tran.notifySelectApplication(transInfo);
    }

    public static DeviceLogger  getLogger(){
        return LOGGER;
    }

    /**
     * Linear scan of the card reader's supported modules; a null list means nothing is supported.
     */
    public boolean supportsModule(ModuleType moduleType) {
        ModuleType[] types = cardReader.getSupportedModules();
        if(types==null){
            return false;
        }
        for(ModuleType t:types){
            if(moduleType==t){
                return true;
            }
        }
        return  false;
    }

    @Override
    public void cancelEmv() {
        this.cancelEmv(false);
    }

    @Override
    public void cancelEmv(boolean isOnlineTrade) {
        finishTransaction(isOnlineTrade);
    }

    @Override
    public EmvTransInfo secondIssuance(SecondIssuanceRequest req) {
       secondIssuanceRequest = req;
        advance();
        return transInfo;
    }

    @Override
    public void sendPinInputResult(int tranResult, byte[] pinBlockData){

    }


    public List<TransStep> getSteps() {
        return steps;
    }

    public TransStep getStep() {
        return currentStep;
    }

    public boolean isTransferAccepted() {
        return transferAccepted;
    }

    public EmvTransInfo getTransInfo() {
        return transInfo;
    }

    public PbocTransContext getTransContext() {
        return transContext;
    }

    public SecondIssuanceRequest getSecondIssuanceRequest() {
        return secondIssuanceRequest;
    }

    public EmvControllerListener getListener() {
        return listener;
    }

    public Device getDevice() {
        return device;
    }

    public abstract AbstractEmvModule getEmvModule();

    public OnlinePinConfig getOnlinePinConfig() {
        return onlinePinConfig;
    }

}
