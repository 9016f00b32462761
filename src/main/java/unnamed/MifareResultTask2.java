/*
 * Runnable that, when run, passes the stored results table to the service listener's
 * onSearchMifareCardResult. It does nothing if no listener is set at that moment.
 */
package unnamed;

import com.dspread.xnpos.QPOSService;

import java.util.Hashtable;

public class MifareResultTask2 implements Runnable {
    public final Hashtable results;
    public final QPOSService service;

    public MifareResultTask2(QPOSService service, Hashtable results) {
        this.service = service;
        this.results = results;
    }

    @Override
    public void run() {
        QPOSService.Listener listener = service.listener;
        if (listener != null) {
            listener.onSearchMifareCardResult(this.results);
        }
    }
}
