/*
 * When run, hands the stored transaction result to the service's listener, and does nothing if no
 * listener is set.
 */
package unnamed;

import com.dspread.xnpos.QPOSService;

/**
 * 通知交易结果任务
 */
public class TransactionResultTask implements Runnable {

	public final QPOSService service;
	public final QPOSService.TransactionResult result;

	public TransactionResultTask(QPOSService service, QPOSService.TransactionResult result) {
		this.service = service;
		this.result = result;
	}

	@Override
	public void run()
	{
		// The listener is read at run time, not at construction, so a listener set in between
		// still receives the result.
		final QPOSService.QPOSServiceListener u = this.service.qposServiceListener;
		if(u != null)
			u.onRequestTransactionResult(result);
	}

}
