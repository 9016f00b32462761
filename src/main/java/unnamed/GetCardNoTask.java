/*
 * Carries a card-number result to the service's listener as a Runnable, so the callback runs on
 * whichever thread executes it.
 */
package unnamed;

import com.dspread.xnpos.QPOSService;

public class GetCardNoTask implements Runnable {

    public final QPOSService service;
    public final String cardNo;

    public GetCardNoTask(QPOSService service, String cardNo) {
        this.service = service;
        this.cardNo = cardNo;
    }

    @Override
    public void run() {
        QPOSService.QPOSServiceListener listener = service.qposServiceListener;
        // Nothing happens when no listener is registered.
        if (listener != null) {
            listener.onGetCardNoResult(cardNo);
        }
    }
}
