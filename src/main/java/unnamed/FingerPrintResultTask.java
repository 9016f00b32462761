/*
 * Runnable that delivers a fingerprint result map to the DspFingerPrint listener; the listener is
 * read when run executes, and nothing happens if it is null then.
 */
package unnamed;

import com.dspread.xnpos.DspFingerPrint;

import java.util.Hashtable;

public class FingerPrintResultTask implements Runnable {
    public final DspFingerPrint dspFingerPrint;
    public final Hashtable resultMap;

    public FingerPrintResultTask(DspFingerPrint fingerPrint, Hashtable result) {
        this.dspFingerPrint = fingerPrint;
        this.resultMap = result;
    }

    @Override
    public void run() {
        if (dspFingerPrint.listener != null) {
            dspFingerPrint.listener.onResult(resultMap);
        }
    }
}
