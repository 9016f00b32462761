/*
 * Runnable that, when run, passes a stored trade result and its data to the QPOSService's
 * listener, and skips delivery if no listener is set.
 */
package unnamed;

import com.dspread.xnpos.QPOSService;

import java.util.Hashtable;

public class TradeResultNotifier implements Runnable {
    public final Hashtable tradeData;
    public final QPOSService result;
    public final QPOSService.DoTradeResult service;


	/**
	 * The QPOSService argument is stored in result and the DoTradeResult in service.
	 */
	public TradeResultNotifier(QPOSService service, QPOSService.DoTradeResult result,
			Hashtable tradeData) {
		super();
		this.result = service;
		this.service = result;
		this.tradeData = tradeData;

	}

	@Override
	public void run() {
	    // The listener is read at run time, not at construction.
	    QPOSService.QPOSServiceListener mQposCallback = this.result.qposServiceListener;
	    if (mQposCallback != null) {
	        mQposCallback.onDoTradeResult(this.service, this.tradeData);
	    }
	}

}
