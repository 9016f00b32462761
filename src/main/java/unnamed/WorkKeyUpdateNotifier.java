/*
 * A Runnable that hands an UpdateInformationResult to onRequestUpdateWorkKeyResult on the
 * QPOSService listener when run. Nothing is delivered if the listener is null then.
 */
package unnamed;

import com.dspread.xnpos.QPOSService;

public class WorkKeyUpdateNotifier implements Runnable {

    public final QPOSService.UpdateInformationResult result;
    public final QPOSService service;

    public WorkKeyUpdateNotifier(QPOSService service, QPOSService.UpdateInformationResult result) {
        this.service = service;
        this.result = result;
    }

    @Override
    public void run() {

        if (this.service.listener != null) {
            this.service.listener.onRequestUpdateWorkKeyResult(result);
        }
    }
}
