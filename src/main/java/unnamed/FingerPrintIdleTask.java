/*
 * Runnable holding a DspFingerPrint whose run does nothing when executed.
 */
package unnamed;

import com.dspread.xnpos.DspFingerPrint;

public class FingerPrintIdleTask implements Runnable {
    public final DspFingerPrint dspFingerPrint;

    public FingerPrintIdleTask(DspFingerPrint fingerPrint) {
        this.dspFingerPrint = fingerPrint;
    }

    @Override
    public void run() {
    }
}
