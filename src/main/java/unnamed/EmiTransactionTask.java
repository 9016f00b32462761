/*
 * Finishes a chip card transaction after the reader supplies hex ICC data. It stores the decoded
 * bytes on cardData, fills listener.transaction with terminal, customer, card and reference
 * fields, logs it as JSON, and sends the online request. For an "EMI" type it first requires the
 * masked PAN from tag C4 to pass checkingEmiBin. A missing response or response ICC data then
 * cancels the reader, disconnects and posts 1002. Otherwise the returned ICC data goes back to the
 * reader as hex.
 */
package unnamed;

import android.os.Message;

import com.raltevan.sdk.exception.ServiceCallException;
import com.raltevan.sdk.miura.emv.tlv.ISOUtil;
import com.raltevan.sdk.miura.errorHandling.TLVParseException;
import com.raltevan.sdk.qpos.listener.QPOSListener;
import com.raltevan.sdk.util.ObjectMapperUtil;

import java.util.List;

public class EmiTransactionTask implements Runnable {

    public final QPOSListener listener;
    public final String hexData;

    public EmiTransactionTask(QPOSListener listener, String hexData) {
        this.listener = listener;
        this.hexData = hexData;
    }

    @Override
    public void run() {
        try {
            listener.cardData.setEncICCData(ISOUtil.hex2byte(hexData));
            listener.transaction.setTerminalSerialNumber(listener.terminalId);
            listener.transaction.setTransactionMode("EMV");
            listener.transaction.setCustomer(listener.customerDetails);
            listener.transaction.setCardData(listener.cardData);
            listener.transaction.setMerchantRefNo(listener.merchantRefNo);
            listener.transaction.setOrderRefNo(listener.orderRefNo);

            // A failure to serialise or record the trace is only printed; the transaction goes on.
            try {
                listener.logger.recordTrace(Thread.currentThread().getStackTrace()[2], listener.terminalId,
                        ObjectMapperUtil.convertObjectToJSONString(listener.transaction), "Transaction");
            } catch (ServiceCallException e1) {
                e1.printStackTrace();
            }

            // The type is compared ignoring case, so "emi" and "Emi" also take the BIN-check path.
            if ("EMI".equalsIgnoreCase(listener.transactionType)) {
                try {
                    List<TlvElement> tlvs = TlvElement.parse(ISOUtil.hex2byte(hexData), true);
                    TlvElement maskedPANElement = TlvElement.find(tlvs, EmvTagDefinitions.MASKED_PAN);
                    // The bytes of the C4 value are turned into text with the platform default
                    // charset before the BIN check.
                    String maskedPAN = new String(maskedPANElement.getData());
                    if (listener.checkingEmiBin(maskedPAN, listener.emiDetailsVO.getAcquirerId())) {
                        listener.sendOnlineRequest(listener.transaction);
                    } else {
                        // A failed BIN check ends the task silently: nothing is sent online, the
                        // reader is not cancelled and no message is posted.
                        return;
                    }
                } catch (TLVParseException e) {
                    listener.pos.cancel();
                    listener.qHandler.sendMessage(Message.obtain(listener.qHandler, -1, e.getMessage()));
                    listener.logger.recordTrace(Thread.currentThread().getStackTrace()[2], listener.terminalId, e.getMessage(), "Transaction");
                    listener.disconnectDevice();
                }
            } else {
                listener.sendOnlineRequest(listener.transaction);
            }

            // The outcome is read from listener.iccTransactionResponse after the request. Null or
            // absent ICC data counts as a decline, and the 1002 message carries the response
            // object, which may be null.
            if (listener.iccTransactionResponse == null || listener.iccTransactionResponse.getIccdata() == null) {
                listener.pos.cancel();
                listener.disconnectDevice();
                listener.qHandler.sendMessage(Message.obtain(listener.qHandler, 1002, listener.iccTransactionResponse));
                // The response code and message are logged only when a response object exists.
                if (listener.iccTransactionResponse != null) {
                    listener.logger.recordTrace(Thread.currentThread().getStackTrace()[2], listener.terminalId, listener.iccTransactionResponse.getResponseCode() + listener.iccTransactionResponse.getResponseMessage(), "Transaction");
                }
                listener.logger.recordTrace(Thread.currentThread().getStackTrace()[2], listener.terminalId, " Chip transaction declined ", "Transaction");
            } else {
                listener.pos.sendOnlineProcessResult(ISOUtil.hexString(listener.iccTransactionResponse.getIccdata()));
            }
        } catch (ServiceCallException e) {
            listener.pos.cancel();
            listener.qHandler.sendMessage(Message.obtain(listener.qHandler, -1, e.getMessage()));
            listener.logger.recordTrace(Thread.currentThread().getStackTrace()[2], listener.terminalId, e.getMessage(), "Transaction");
            listener.disconnectDevice();
        }

    }
}
