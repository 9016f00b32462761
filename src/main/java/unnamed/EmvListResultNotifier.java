/*
 * A Runnable holding one EMV list result string, which it passes to the service listener's
 * onReturnGetEMVListResult when run. The listener is read at run time, and if it is null nothing
 * happens.
 */
package unnamed;

import com.dspread.xnpos.QPOSService;

public class EmvListResultNotifier implements Runnable {
    public final QPOSService posService;
    public final String resultData;

    public EmvListResultNotifier(QPOSService qPOSService, String str) {
        this.posService = qPOSService;
        this.resultData = str;
    }

    @Override
    public void run() {
        QPOSService.QPOSServiceListener listener = this.posService.qposServiceListener;
        if (listener != null) {
            listener.onReturnGetEMVListResult(this.resultData);
        }
    }
}
