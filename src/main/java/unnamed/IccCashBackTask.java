/*
 * Runnable that passes an ICC cash-back result table to the POS service's listener. It reads the
 * listener when it runs, not when it is built, and does nothing if no listener is set.
 */
package unnamed;

import com.dspread.xnpos.QPOSService;

import java.util.Hashtable;

public class IccCashBackTask implements Runnable {
    public final Hashtable data;
    public final QPOSService service;

    public IccCashBackTask(QPOSService posService, Hashtable hashtable) {
        this.service = posService;
        this.data = hashtable;
    }

    @Override
    public void run() {
        QPOSService.QPOSServiceListener listener = this.service.qposServiceListener;
        if (listener != null) {
            listener.onReturniccCashBack(data);
        }
    }
}
