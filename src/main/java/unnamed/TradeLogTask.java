/*
 * Passes trade-log data and info, in that order, to the service listener's onQposDoGetTradeLog
 * when run, typically from another thread.
 */
package unnamed;

import com.dspread.xnpos.QPOSService;

public class TradeLogTask implements Runnable {

    public final QPOSService service;
    public final String logData;
    public final String logInfo;

    public TradeLogTask(QPOSService service, String logData, String logInfo) {
        this.service = service;
        this.logData = logData;
        this.logInfo = logInfo;
    }

    @Override
    public void run() {
        QPOSService.QPOSServiceListener listener = service.qposServiceListener;
        // When no listener is registered, the log strings are discarded.
        if (listener != null) {
            listener.onQposDoGetTradeLog(logData, logInfo);
        }
    }
}
