package unnamed;

import com.dspread.xnpos.QPOSService;

/**
 * Starts a trade when run: after a first static call on the service, a failed check reports
 * Error.TIMEOUT and stops. Otherwise it clears the quit flag and switches to
 * BusinessMode_DO_TRADE.
 */
public class TradeStartTask implements Runnable{
    public final QPOSService service;

    public TradeStartTask(QPOSService service) {
        this.service = service;
    }

    @Override
    public void run() {
        QPOSService.b(service, QPOSService.c(service));
        if (!QPOSService.d(service)) {
            service.a(QPOSService.Error.TIMEOUT);
            return;
        }
        // The quit flag is cleared only on the success path, so a timeout leaves it as it was.
        service.setQuit(false);
        QPOSService.a(service, QPOSService.a.BusinessMode_DO_TRADE);
    }
}
