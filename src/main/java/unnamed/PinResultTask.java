/*
 * Runnable forwarding a PIN result map to the QPOSService listener when it runs, skipped if no
 * listener is set at that moment.
 */
package unnamed;

import com.dspread.xnpos.QPOSService;

import java.util.Hashtable;

public class PinResultTask implements Runnable {
    public final QPOSService posService;
    public final Hashtable resultMap;

    public PinResultTask(QPOSService service, Hashtable result) {
        this.posService = service;
        this.resultMap = result;
    }

    @Override
    public void run() {
        if (posService.listener != null) {
            posService.listener.onReturnGetPinResult(resultMap);
        }
    }
}
