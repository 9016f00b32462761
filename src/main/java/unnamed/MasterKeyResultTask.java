/*
 * Runnable carrying a master-key update outcome and result map to the QPOSService listener's
 * onUpdateMasterKeyResult; if the listener is null when it runs, the result is dropped.
 */
package unnamed;

import com.dspread.xnpos.QPOSService;

import java.util.Hashtable;

public class MasterKeyResultTask implements Runnable {
    public final QPOSService posService;
    public final boolean success;
    public final Hashtable resultMap;

    public MasterKeyResultTask(QPOSService service, boolean success, Hashtable result) {
        this.posService = service;
        this.success = success;
        this.resultMap = result;
    }

    @Override
    public void run() {
        if (posService.listener != null) {
            posService.listener.onUpdateMasterKeyResult(success, resultMap);
        }
    }
}
