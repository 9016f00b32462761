package unnamed;

import com.dspread.xnpos.QPOSService;

public class BondedNotifier implements Runnable {
    public final QPOSService service;

    public BondedNotifier(QPOSService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // The callback qposServiceListener may be null; then the bonded event is silently dropped.
        QPOSService.QPOSServiceListener c = this.service.qposServiceListener;
        if (c != null) {
            c.onBluetoothBonded();
        }
    }
}
