/*
 * A Runnable that passes the signature bytes to onRequestSignatureResult on the QPOSService
 * listener when run. Nothing happens if the listener is null at that moment.
 */
package unnamed;

import com.dspread.xnpos.QPOSService;

public class SignatureNotifier implements Runnable {

    public final byte[] signature;
    public final QPOSService service;

    public SignatureNotifier(QPOSService service, byte[] signature) {

        this.service = service;
        this.signature = signature;

    }

    @Override
    public void run() {
        if (this.service.listener != null) {
            this.service.listener.onRequestSignatureResult(this.signature);
        }
    }
}
