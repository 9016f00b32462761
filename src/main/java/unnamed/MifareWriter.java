package unnamed;

import com.dspread.xnpos.QPOSService;

/**
 * Passes str to the service listener's writeMifareULData when run; if no listener is set at that
 * moment, the data is dropped.
 */
public class MifareWriter implements Runnable {
    public final QPOSService service;
    public final String str;

    public MifareWriter(QPOSService service, String str) {
        this.service = service;
        this.str = str;
    }

    @Override
    public void run() {
        QPOSService.QPOSServiceListener c = this.service.qposServiceListener;
        if (c != null) {
            c.writeMifareULData(str);
        }
    }
}
