/*
 * Passes a stored transaction log string to the QPOSService listener's onRequestTransactionLog
 * when run; the listener is read at run time, and a null listener means nothing happens.
 */
package unnamed;

import com.dspread.xnpos.QPOSService;

public class TransactionLogRunnable implements Runnable {
    public final QPOSService service;
    public final String transactionLog;

    public TransactionLogRunnable(QPOSService service, String transactionLog) {
        this.service = service;
        this.transactionLog = transactionLog;
    }

    @Override
    public void run() {
        QPOSService.QPOSServiceListener listener = service.qposServiceListener;
        if (listener != null) {
            listener.onRequestTransactionLog(this.transactionLog);
        }
    }
}
