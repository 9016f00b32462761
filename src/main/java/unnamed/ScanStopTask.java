/*
 * Stops the BLE scan on the transport's adapter, using its scan callback, then calls Aa() on its
 * QPOSService.
 */
package unnamed;

import com.dspread.xnpos.BleTransport;

/**
 * 停止扫描任务
 */
public class ScanStopTask implements Runnable {

	public final BleTransport scanner;

	public ScanStopTask(BleTransport scanner) {
		this.scanner = scanner;
	}

	@Override
	public void run()
	{
		BleTransport.getAdapter( this.scanner ).stopLeScan( BleTransport.getScanCallback( this.scanner ));
		BleTransport.getQposService( this.scanner ).Aa();
	}
}
