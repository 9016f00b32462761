/*
 * Holds the result of an NFC APDU exchange and passes it to the service's listener when run. The
 * listener is read at run time, and if none is set, the result is dropped.
 */
package unnamed;

import com.dspread.xnpos.QPOSService;

public class NfcApduResultNotifier implements Runnable {
    public final boolean success;
    public final String apduResponse;
    public final int apduStatus;
    public final QPOSService service;

    public NfcApduResultNotifier(final QPOSService service, final boolean success, final String apduResponse, final int apduStatus){
        this.service=service;
        this.success=success;
        this.apduResponse=apduResponse;
        this.apduStatus=apduStatus;
    }

    @Override
    public void run() {
        final QPOSService.QPOSServiceListener event=service.qposServiceListener;
        if(event==null) return;
        event.onReturnNFCApduResult(success, apduResponse, apduStatus);
    }
}
