/*
 * Passes a stored Mifare response string to the service's listener when run, or does nothing if no
 * listener is set.
 */
package unnamed;

import com.dspread.xnpos.QPOSService;

public class MifareDataTask implements Runnable {
    public final QPOSService service;
    public final String mifareData;

    public MifareDataTask(QPOSService service, String mifareResponse) {
        this.service = service;
        this.mifareData = mifareResponse;
    }

    @Override
    public void run() {
        // The listener is read at run time, so one set after construction still receives the data.
        QPOSService.QPOSServiceListener callback = this.service.qposServiceListener;
        if (callback != null) {
            callback.transferMifareData(this.mifareData);
        }
    }
}
