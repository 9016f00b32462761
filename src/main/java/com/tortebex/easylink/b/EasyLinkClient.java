/*
 * Binds an Android app to a remote link service, runs framed command exchanges through it and
 * passes back the reports the service pushes. connect launches the service's activity and binds to
 * it. It then waits for onServiceConnected to fill the shared service field and sends a connect
 * command. sendWithTimeout, disconnect, isConnected and the report methods all read that field and
 * treat a null or dead binder as not connected. Exchanges run one at a time on a single static
 * worker thread. registerReport needs a live binding, so it belongs after connect.
 */
package com.tortebex.easylink.b;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.pax.gl.utils.impl.Convert;
import com.tortebex.easylink.aidl.ClientInfo;
import com.tortebex.easylink.aidl.IEasyLinkService;
import com.tortebex.easylink.aidl.IReportCallback;
import com.tortebex.easylink.c.CommandMessage;
import com.tortebex.easylink.c.CommandTable;
import com.tortebex.easylink.d.FrameCodec;
import com.tortebex.easylink.d.Logger2;
import com.tortebex.easylink.d.ReportDispatcher;
import com.tortebex.easylink.listener.IReportListener;
import com.tortebex.easylink.listener.IReportStatusListener;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class EasyLinkClient {
    private Context context;
    private ClientInfo clientInfo;
    private IReportListener reportListener;
    private IReportStatusListener reportStatusListener;
    private IEasyLinkService service;
    private static EasyLinkClient instance;
    /**
     * A single thread for all instances, so a slow or stuck exchange delays every later
     * sendWithTimeout until it finishes or is interrupted.
     */
    private static ExecutorService executor;
    private ServiceConnection connection;
    /**
     * Answers each report from the service. reportListener takes priority, then the status
     * listener through the dispatcher. With neither set, it returns an empty array. The two
     * setters keep at most one of them non-null.
     */
    IReportCallback reportStub = new IReportCallback.ReportStub(){
        @Override
        public byte[] onReport(byte[] data) {
            if (data != null){
                Logger2.info("pos reported:" + new String(data));
            }
            if (reportListener != null){
               return reportListener.onReport(data);
            }
            if (reportStatusListener != null){
                return  ReportDispatcher.dispatch(reportStatusListener, data);
            }
            return new byte[0];
        }
    };

    static {
        executor = Executors.newSingleThreadExecutor();
    }


    /**
     * The package name serves as both package name and client ID, so the service can tell apps
     * apart but not two clients in the same app.
     */
    private EasyLinkClient(Context context){
        this.context = context;
        this.clientInfo = new ClientInfo();
        this.clientInfo.setPackageName(context.getPackageName());
        this.clientInfo.setClientId(context.getPackageName());
    }

    /**
     * The first context passed wins. Later calls return the existing instance and ignore their
     * context argument.
     */
    public static EasyLinkClient getInstance(Context context){
        if (instance == null){
            createInstance(context);
        }
        return instance;
    }

    /**
     * Callbacks arrive asynchronously after bindService. connect polls the service field until
     * onServiceConnected has set it.
     */
    private class ServiceConnectionImpl implements ServiceConnection{
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            EasyLinkClient.this.service = IEasyLinkService.EasyLinkStub.asInterface(service);
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            EasyLinkClient.this.service = null;
        }
    }

    /**
     * Returns a message with no response data whenever the request is empty, the remote call
     * fails, the reply is too short, or the length or checksum does not match. Callers then see
     * only the message's default result code.
     */
    private CommandMessage exchangeFrame(CommandMessage commandMessage) {
        CommandMessage commandMessageReponse = new CommandMessage();
        byte[] data = commandMessage.getRequestData();
        if (data == null || data.length <= 0){
            return commandMessageReponse;
        }
        Logger2.info(Convert.bcdToStr(data));
        data = FrameCodec.encodeFrame(data);
        byte[] response;
        try {
            // If the service field was cleared after sendWithTimeout checked it, this throws. The
            // future then fails, and sendWithTimeout reports it as 3007.
            response = service.transmit(this.clientInfo, data);
        } catch (RemoteException e) {
            e.printStackTrace();
            response = null;
        }

        // A valid reply needs 2 length bytes, at least 1 payload byte and 1 checksum byte.
        if (response == null || response.length <= 3){
            return commandMessageReponse;
        }

        // response layout: 2-byte big-endian length, payload, 1-byte XOR checksum
        byte[] lenByte = new byte[2];
        System.arraycopy(response, 0, lenByte, 0, 2);
        short length = Convert.shortFromByteArray(lenByte, 0, Convert.EEndian.BIG_ENDIAN);
        byte[] message = new byte[response.length - 2 - 1];
        System.arraycopy(response, 2, message, 0, response.length - 3);
        // Example: reply 00 02 41 42 X gives length 2 and payload 41 42. The checksum is
        // 00^02^41^42 = 01, so X must be 01 or the reply is dropped.
        byte lrc = (byte) (lenByte[0] ^ lenByte[1]);
        for (int i = 0; i < message.length; i++){
            lrc ^= message[i];
        }
        byte currentLrc = response[response.length - 1];
        if (length != message.length || lrc!= currentLrc){
            return commandMessageReponse;
        }
        Logger2.info(Convert.bcdToStr(message));
        commandMessageReponse.setResponseData(message);
        return commandMessageReponse;
    }

    /**
     * Errors from unbindService, such as when the connection was never bound, are only logged. The
     * fields are cleared either way.
     */
    private void unbind(){
        if (this.connection != null) {
            try {
                context.unbindService(connection);
            } catch (Exception e) {
                Logger2.debug(e);
            }
            this.connection = null;
        }
        this.service = null;
    }

    private static synchronized void createInstance(Context context){
        if (instance == null){
            instance = new EasyLinkClient(context);
        }
    }

    private void unregisterReport(){
        if (this.service == null ||!this.service.asBinder().isBinderAlive()){
            return;
        }
        try {
            service.unregisterReportCallback(reportStub);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 9002 if the service intent cannot be resolved, binding fails or the budget runs out.
     * Otherwise it returns the result code of the connect command.
     */
    public int connect(int timeout){
        long startTime;
        boolean ret = false;
        long timeoutTmp;
        Intent intent = FrameCodec.getServiceIntent(context, "com.pax.easylinkserver.EasyService");
        if (intent == null) {
            return 9002;
        }
        Intent _intent = new Intent();
        _intent.setClassName("com.pax.easylinkserver", "com.pax.easylinkserver.service.ServiceActivity");
        _intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Starts the service-side activity before binding, in a new task because the context may
        // not be an activity.
        context.startActivity(_intent);
        this.connection = new ServiceConnectionImpl();
        startTime = System.currentTimeMillis();
        while (true) {
            // Flag 1 is BIND_AUTO_CREATE. Binding is retried every second until it succeeds or the
            // timeout passes. The time left is carried into the next phase, for example 7500 ms if
            // binding succeeded after 2500 ms of 10000.
            ret = context.bindService(intent, connection, 1);
            long now = System.currentTimeMillis();
            if (ret || now - startTime > timeout) {
                timeoutTmp = timeout - (now - startTime);
                break;

            }
            try {
                Thread.sleep(1000);
            } catch (Exception ex) {
                Logger2.debug("", ex);
            }
        }

        long s = System.currentTimeMillis();
        while (System.currentTimeMillis() - s <= timeoutTmp){
            IEasyLinkService currentService = service;
            if (currentService != null) {
                long now = System.currentTimeMillis();
                long delt = now - s;
                // Time spent waiting for the callback is taken off the budget again. With 7500
                // left and the callback after 1000 ms, the command gets 6500 ms.
                timeoutTmp = timeoutTmp - delt;
                if (timeoutTmp < 0){
                    return 9002;
                }
                int retCode = 9002;
                if (ret && currentService != null){
                    CommandTable command = (CommandTable) CommandTable.getCommandMap().get(CommandTable.CommandCode.CMD_COMM_CONNECT);
                    CommandMessage commandMessage = sendWithTimeout(new CommandMessage(command.getCommandType(), command.getCommandId() ), timeoutTmp);
                    if (commandMessage == null){
                        retCode = 9006;
                    } else {
                        retCode =  commandMessage.getResultCode();
                        // For result code 1005, the session is closed and unbound at once, and the
                        // code is still returned.
                        if (retCode == 1005) {
                            disconnect();
                        }
                    }

                }
                return retCode;
            } else{
                try {
                    Thread.sleep(500);
                } catch (Exception ex) {
                    Logger2.error(ex.toString());
                }
            }
        }

        return 9002;
    }

    /**
     * Returns 9004 when there is no live binder and 9001 for a null message, without using the
     * worker thread. Otherwise it returns whatever the exchange produces.
     */
    public CommandMessage sendWithTimeout(final CommandMessage commandMessage, long timeout){
        CommandMessage commandMessageResponse = new CommandMessage();
        CommandMessage result = null;
        int ret;
        if (service == null || !service.asBinder().isBinderAlive()){
            ret = 9004;
        } else if (commandMessage != null){
            final long timeoutTmp = timeout;
            FutureTask<CommandMessage> task = new FutureTask<>(
                    new Callable<CommandMessage>() {
                        @Override
                        public CommandMessage call() {
                            return exchangeFrame(commandMessage);
                        }
                    });
            executor.execute(task);
            try {
                // wait to max time for response
                result = task.get(timeoutTmp + 150000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException | ExecutionException| TimeoutException e) {
                Logger2.error(e.toString());
                task.cancel(true);
                result = new CommandMessage();
                result.setResultCode(3007);
            }
            return result;
        } else {
            ret  = 9001;
        }
        commandMessageResponse.setResultCode(ret);
        return  commandMessageResponse;
    }



    /**
     * Setting either listener clears the other and unregisters the callback from the service.
     * registerReport must be called again to receive reports.
     */
    public void setReportListener(IReportListener reportListener){
        this.reportListener = reportListener;
        this.reportStatusListener = null;
        this.unregisterReport();
    }
    public void setReportStatusListener(IReportStatusListener reportStatusListener){
        this.reportListener = null;
        this.reportStatusListener = reportStatusListener;
        this.unregisterReport();
    }

    /**
     * Returns 9004 without sending anything if not connected. Otherwise it sends the disconnect
     * command with a 5-second budget and unbinds whatever the outcome.
     */
    public int disconnect(){
        if (!isConnected()){
            unbind();
            return 9004;
        }
        CommandTable command = (CommandTable) CommandTable.getCommandMap().get(CommandTable.CommandCode.CMD_COMM_DISCONNECT);
        CommandMessage commandMessage = sendWithTimeout(new CommandMessage(command.getCommandType(), command.getCommandId()), 5000);
        unbind();
        return commandMessage.getResultCode();
    }

    /**
     * Asks the service about this client's ID. Any failure of the remote call counts as not
     * connected.
     */
    public boolean isConnected(){
        boolean isConnected = false;
        if (service == null ||!service.asBinder().isBinderAlive()){
            return isConnected;
        }
        try {
            isConnected = service.isConnected(clientInfo);
        } catch (Exception e) {
            Logger2.debug("", e);
            isConnected = false;
        }
        return isConnected;
    }

    /**
     * Does nothing silently without a live binder, so calling it before connect completes
     * registers nothing.
     */
    public void registerReport(){
        if (service == null || !service.asBinder().isBinderAlive()){
            return;
        }
        try {
            service.registerReportCallback(reportStub);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
