package unnamed;

import com.dspread.xnpos.bb;

/**
 * 停止扫描任务
 */
public class ScanStopTask implements Runnable {

	public final bb scanner;

	public ScanStopTask(bb scanner) {
		this.scanner = scanner;
	}

	@Override
	public void run()
	{
		// Stops the BLE scan with the scanner's callback, then notifies through Aa().
		bb.a( this.scanner ).stopLeScan( bb.b( this.scanner ));
		bb.c( this.scanner ).Aa();
	}
}
