/*
 * Stores a fingerprint object at construction, but running it does nothing.
 */
package unnamed;

import com.dspread.xnpos.DspFingerPrint;

public class FingerPrintWorker implements Runnable {

    private final DspFingerPrint fingerPrint;

    public FingerPrintWorker(DspFingerPrint fp) {
        fingerPrint = fp;
    }

    @Override
    public void run() {
    }
}
