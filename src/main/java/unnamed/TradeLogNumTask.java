/*
 * Runnable that hands a trade-log number string to the service listener when run, and is skipped
 * if no listener is set then.
 */
package unnamed;

import com.dspread.xnpos.QPOSService;

public class TradeLogNumTask implements Runnable {
   public final QPOSService service;
   public final String logNum;

   public TradeLogNumTask(QPOSService service, String logNum) {
      this.service = service;
      this.logNum = logNum;
   }

   @Override
   public void run() {
      QPOSService.QPOSServiceListener l = service.qposServiceListener;
      if(l!= null) {
         l.onQposDoGetTradeLogNum(logNum);
      }
   }
}
