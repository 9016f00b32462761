/*
 * Runnable that passes a Mifare card operation result table to the service's listener, and skips
 * delivery if the listener is null at run time.
 */
package unnamed;

import com.dspread.xnpos.QPOSService;

import java.util.Hashtable;

public class MifareResultTask implements Runnable {
    public final QPOSService service;
    public final Hashtable result;

    public MifareResultTask(QPOSService service, Hashtable result) {
        this.service = service;
        this.result = result;
    }

    @Override
    public void run() {
        if (service.qposServiceListener != null) {
            service.qposServiceListener.onOperateMifareCardResult(result);
        }
    }
}
