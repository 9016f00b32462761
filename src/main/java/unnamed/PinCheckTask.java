/*
 * Builds a PIN check request from the listener's masked PAN and the "serviceCode" entry in params,
 * logs both, and hands the request to swipePinOptionAndScheme. Any exception prints its stack
 * trace, posts -1 with the exception text to qHandler, records a trace for the terminal and
 * disconnects the device.
 */
package unnamed;

import android.os.Message;

import com.raltevan.sdk.exception.MiuraException;
import com.raltevan.sdk.exception.ServiceCallException;
import com.raltevan.sdk.qpos.listener.QPOSListener;
import com.raltevan.sdk.vo.request.PinCheck;

import java.io.IOException;
import java.util.Hashtable;

public class PinCheckTask implements Runnable {

    public final QPOSListener listener;
    public final Hashtable params;

    public PinCheckTask(QPOSListener listener, Hashtable params) {
        this.listener = listener;
        this.params = params;
    }

    @Override
    public void run() {
        try {
            PinCheck pinRequest = new PinCheck();
            pinRequest.setPan(listener.maskedPAN);
            // The cast throws ClassCastException if the entry is not a String; the final catch
            // handles it.
            pinRequest.setServiceCode((String) params.get("serviceCode"));
            // The trace is recorded with a null terminal id and category, unlike the error traces
            // below.
            listener.logger.recordTrace(Thread.currentThread().getStackTrace()[2], null,
                    new StringBuilder().append("Pan: ").append(pinRequest.getPan()).append(" ")
                            .append("Service Code: ").append(pinRequest.getServiceCode()).append(" ").toString(),
                    null);
            listener.swipePinOptionAndScheme(pinRequest);
        } catch (ServiceCallException e1) {
            e1.printStackTrace();
            listener.qHandler.sendMessage(Message.obtain(listener.qHandler, -1, e1.getMessage()));
            listener.logger.recordTrace(Thread.currentThread().getStackTrace()[2], listener.terminalId, e1.getMessage(), "Transaction");
            listener.disconnectDevice();
        } catch (IOException e) {
            e.printStackTrace();
            listener.qHandler.sendMessage(Message.obtain(listener.qHandler, -1, e.getMessage()));
            listener.logger.recordTrace(Thread.currentThread().getStackTrace()[2], listener.terminalId, e.getMessage(), "Transaction");
            listener.disconnectDevice();
        } catch (MiuraException e) {
            e.printStackTrace();
            listener.qHandler.sendMessage(Message.obtain(listener.qHandler, -1, e.getMessage()));
            listener.logger.recordTrace(Thread.currentThread().getStackTrace()[2], listener.terminalId, e.getMessage(), "Transaction");
            listener.disconnectDevice();
        } catch (Exception e) {
            e.printStackTrace();
            listener.qHandler.sendMessage(Message.obtain(listener.qHandler, -1, e.getMessage()));
            listener.logger.recordTrace(Thread.currentThread().getStackTrace()[2], listener.terminalId, e.getMessage(), "Transaction");
            listener.disconnectDevice();
        }
    }
}
