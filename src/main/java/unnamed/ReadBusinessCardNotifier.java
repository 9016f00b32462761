/*
 * A Runnable holding a business-card read result, a success flag and a card info string, which it
 * passes to the service listener's onReadBusinessCardResult when run. The listener is read at run
 * time, and if it is null nothing happens.
 */
package unnamed;

import com.dspread.xnpos.QPOSService;

public class ReadBusinessCardNotifier implements Runnable {
    public final QPOSService posService;
    public final boolean success;
    public final String cardInfo;

    public ReadBusinessCardNotifier(QPOSService service, boolean success, String cardInfo) {
        this.posService = service;
        this.success = success;
        this.cardInfo = cardInfo;
    }

    @Override
    public void run() {
        QPOSService.QPOSServiceListener listener = this.posService.qposServiceListener;
        if (listener != null) {
            listener.onReadBusinessCardResult(this.success, this.cardInfo);
        }
    }
}
