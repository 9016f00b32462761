/*
 * Delivers one card-present flag to the service's listener when run as a Runnable.
 */
package unnamed;

import com.dspread.xnpos.QPOSService;

public class CardExistCallbackRunnable implements Runnable {
    public final QPOSService service;
    public final boolean cardExist;

    public CardExistCallbackRunnable(QPOSService service, boolean cardExist) {
        this.service = service;
        this.cardExist = cardExist;
    }

    @Override
    public void run() {
        // The listener is read when run, not at construction; if none is set, the flag is dropped.
        QPOSService.QPOSServiceListener callback = this.service.qposServiceListener;
        if (callback != null) {
            callback.onQposIsCardExist(this.cardExist);
        }
    }
}
