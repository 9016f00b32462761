/*
 * Hands a stored batch-APDU result map to the service's listener when run, or does nothing if no
 * listener is set.
 */
package unnamed;

import com.dspread.xnpos.QPOSService;

import java.util.LinkedHashMap;

public class ApduBatchTask implements Runnable {
    public final QPOSService service;
    public final LinkedHashMap resultMap;

    public ApduBatchTask(QPOSService service, LinkedHashMap apduResultMap) {
        this.service = service;
        this.resultMap = apduResultMap;
    }

    @Override
    public void run() {
        // The listener is read at run time, not at construction, so whichever listener is set when
        // the task runs gets the map.
        QPOSService.QPOSServiceListener callback = this.service.qposServiceListener;
        if (callback != null) {
            callback.onReturnBatchSendAPDUResult(this.resultMap);
        }
    }
}
