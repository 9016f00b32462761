/*
 * Fetches the server time through the listener and forwards it to the reader as its clock setting.
 * A missing time or an unexpected exception disconnects the device. Every failure path posts a
 * message with what = -1 to qHandler and records the error against the terminal id.
 */
package unnamed;

import android.os.Message;

import com.raltevan.sdk.exception.ServiceCallException;
import com.raltevan.sdk.qpos.listener.QPOSListener;

import java.text.SimpleDateFormat;

public class ServerTimeTask implements Runnable{
    public final QPOSListener listener;
    public ServerTimeTask(QPOSListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            listener.serverTimeRequest();
            if (listener.serverTime != null) {
                // The time goes to the reader as a 14-digit local timestamp, year through seconds,
                // with no separators.
                SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyMMddHHmmss");
                String strDate = simpleDate.format(listener.serverTime);
                listener.pos.sendTime(strDate);
            } else {
                listener.qHandler.sendMessage(Message.obtain(listener.qHandler, -1, "Technical error. Please try again."));
                // The last argument tags the log entry by step; the service-error path below uses
                // a different tag.
                listener.logger.recordError(Thread.currentThread().getStackTrace()[2], listener.terminalId, "Technical error. Please try again.", "Servertime");
                listener.disconnectDevice();
            }
        } catch (ServiceCallException se) {
            se.printStackTrace();
            // Unlike other failures, a service call error calls pos.cancel() and keeps the device
            // connected.
            listener.pos.cancel();
            listener.qHandler.sendMessage(Message.obtain(listener.qHandler, -1, se.getMessage()));
            listener.logger.recordError(Thread.currentThread().getStackTrace()[2], listener.terminalId, se.getMessage(), "QPOS Info");
        } catch (Exception e) {
            e.printStackTrace();
            listener.qHandler.sendMessage(Message.obtain(listener.qHandler, -1, e.getMessage()));
            listener.logger.recordError(Thread.currentThread().getStackTrace()[2], listener.terminalId, e.getMessage(), "Servertime");
            listener.disconnectDevice();
        }

    }
}
