/*
 * Runnable that passes one batch-data string to the QPOSService listener when run; the listener is
 * read at run time and skipped if it is null.
 */
package unnamed;

import com.dspread.xnpos.QPOSService;

public class BatchDataTask implements Runnable {
    public final QPOSService service;
    public final String batchData;

    public BatchDataTask(QPOSService service, String batchData) {
        this.service = service;
        this.batchData = batchData;
    }

    @Override
    public void run() {
        QPOSService.QPOSServiceListener callback = service.qposServiceListener;
        if (callback != null) {
            callback.onRequestBatchData(batchData);
        }
    }
}
