/*
 * Runnable that keeps a DspFingerPrint in a final field; running it does nothing.
 */
package unnamed;

import com.dspread.xnpos.DspFingerPrint;

public class FingerPrintTask implements Runnable{

    public final DspFingerPrint fingerPrint;

	public FingerPrintTask(DspFingerPrint fingerPrint) {
		super();
		this.fingerPrint = fingerPrint;
	}

	@Override
	public void run() {

	}

}
