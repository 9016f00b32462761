/*
 * Sends the chip-card completion request to the host's iccComplete endpoint and reports the
 * outcome through the listener's handler. It works on state held by the shared QPOSListener. It
 * reads the card data, first ICC response, transaction and approval flag left there by earlier
 * steps, and sets prefs, baseService and updatedIccResponse back on it. Each outcome posts a
 * handler message with its own code, and each branch, including both catch blocks, calls
 * disconnectDevice.
 */
package unnamed;

import android.os.Message;

import com.raltevan.sdk.exception.ServiceCallException;
import com.raltevan.sdk.miura.emv.tlv.ISOUtil;
import com.raltevan.sdk.qpos.listener.QPOSListener;
import com.raltevan.sdk.util.ObjectMapperUtil;
import com.raltevan.sdk.util.SharedPreferenceDataUtil;
import com.raltevan.sdk.util.UtilManager;
import com.raltevan.sdk.vo.request.Transaction;
import com.raltevan.sdk.vo.response.ICCTransactionResponse;

public class IccCompletionTask implements Runnable {
    public final QPOSListener listener;

    public IccCompletionTask(QPOSListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            // A new preferences helper is built from the listener's context on each run, replacing
            // any earlier one.
            this.listener.prefs = new SharedPreferenceDataUtil(this.listener.context);
            Transaction transaction = new Transaction();
            // Updated ICC data is optional; when present, its hex text is decoded and attached to
            // the card data before the request is built.
            if (this.listener.updatedIccData != null) {
                this.listener.cardData.setEncUpdatedIccData(ISOUtil.hex2byte(this.listener.updatedIccData));
            }
            // The reference number from the first ICC response links this completion to that
            // transaction, so iccTransactionResponse must already be set.
            transaction.setTransactionRefNo(this.listener.iccTransactionResponse.getReferenceNumber());
            transaction.setTransactionMode("EMV");
            transaction.setTerminalTransactionStatus(this.listener.transaction.getTerminalTransactionStatus());
            transaction.setCardData(this.listener.cardData);
            // The returned object already carries the host's status code and body, which are read
            // just below.
            this.listener.baseService = PaymentApiRequests.buildChipTransactionRequest(this.listener.context, transaction, UtilManager.getHostPaymentURL(this.listener.context) + "/payments/iccComplete");
            byte[] iccResponse = this.listener.baseService.getResponseBody();
            this.listener.logger.recordTrace(Thread.currentThread().getStackTrace()[2], null, null, ISOUtil.dumpString(iccResponse));
            // Only a 200 with a non-null body is parsed. A 200 with a null body falls through to
            // the last branch and reports "200 : Oops! Something went wrong. Please try again."
            if (this.listener.baseService != null && iccResponse != null && this.listener.baseService.getStatusCode() == 200) {
                this.listener.updatedIccResponse = (ICCTransactionResponse) ObjectMapperUtil.convertJSONToObject(iccResponse, this.listener.updatedIccResponse);
                // Completion needs three matching signals: the approval flag, plus response code
                // "00" in both the first and the updated response. A null response code throws
                // here and ends in the generic catch as a technical error.
                if (this.listener.isTransactionApproved && this.listener.iccTransactionResponse.getResponseCode().equalsIgnoreCase("00") && this.listener.updatedIccResponse.getResponseCode().equalsIgnoreCase("00")) {
                    this.listener.qHandler.sendMessage(Message.obtain(this.listener.qHandler, -2, "Transaction Completed."));
                    this.listener.logger.recordTrace(Thread.currentThread().getStackTrace()[2], this.listener.terminalId, "Transaction Completed.", "Transaction");
                    this.listener.disconnectDevice();
                    // With EMI details present, the final result is left to
                    // initEMITransactionRequest(2) instead of a 1001 message.
                    if (this.listener.emiDetailsVO != null) {
                        this.listener.initEMITransactionRequest(2);
                    } else {
                        this.listener.qHandler.sendMessage(Message.obtain(this.listener.qHandler, 1001, this.listener.formTransactionResponse(this.listener.updatedIccResponse)));
                        this.listener.logger.recordTrace(Thread.currentThread().getStackTrace()[2], this.listener.terminalId, this.listener.updatedIccResponse.getResponseMessage(), "Transaction");
                    }
                } else if (!this.listener.isTransactionApproved && !this.listener.iccTransactionResponse.getResponseCode().equalsIgnoreCase("00") && !this.listener.updatedIccResponse.getResponseCode().equalsIgnoreCase("00")) {
                    // A decline needs all three signals to be negative. The decline text is set on
                    // the first response, which is the one sent with code 1002.
                    this.listener.iccTransactionResponse.setTransactionStatus("Transaction declined by Customer bank.");
                    this.listener.logger.recordTrace(Thread.currentThread().getStackTrace()[2], this.listener.terminalId, "Transaction declined by Customer bank.", "Transaction");
                    this.listener.disconnectDevice();
                    this.listener.qHandler.sendMessage(Message.obtain(this.listener.qHandler, 1002, this.listener.formTransactionResponse(this.listener.iccTransactionResponse)));
                    this.listener.logger.recordTrace(Thread.currentThread().getStackTrace()[2], this.listener.terminalId, this.listener.iccTransactionResponse.getResponseCode() + ":" + this.listener.iccTransactionResponse.getResponseMessage(), "Transaction");
                } else {
                    // Any mix of signals lands here. For example, approved with first code "00"
                    // but updated code "05" sends code 1032 with the updated response.
                    this.listener.disconnectDevice();
                    this.listener.qHandler.sendMessage(Message.obtain(this.listener.qHandler, 1032, this.listener.formTransactionResponse(this.listener.updatedIccResponse)));
                    this.listener.logger.recordTrace(Thread.currentThread().getStackTrace()[2], this.listener.terminalId, this.listener.updatedIccResponse.getResponseCode() + ":" + this.listener.updatedIccResponse.getResponseMessage(), "Transaction");
                }
            } else if (this.listener.baseService.getStatusCode() == 500) {
                // On a 500, the device operation is cancelled before the error text, built from
                // the response body, is posted with code -1.
                this.listener.pos.cancel();
                this.listener.qHandler.sendMessage(Message.obtain(this.listener.qHandler, -1, "" + UtilManager.formErrorResponse(Thread.currentThread().getStackTrace()[2], iccResponse)));
                this.listener.logger.recordTrace(Thread.currentThread().getStackTrace()[2], this.listener.terminalId, "Transaction Failed", "Transaction");
                this.listener.disconnectDevice();
            } else {
                this.listener.logger.recordTrace(Thread.currentThread().getStackTrace()[2], this.listener.terminalId, "Oops something went wrong", "Transaction");
                this.listener.qHandler.sendMessage(Message.obtain(this.listener.qHandler, -1, "" + this.listener.baseService.getStatusCode() + " : " + "Oops! Something went wrong. Please try again."));
                this.listener.disconnectDevice();
            }
        } catch (ServiceCallException e) {
            // This catch comes before the generic handler, so service-call failures report code
            // 1034 with their own message.
            this.listener.disconnectDevice();
            this.listener.qHandler.sendMessage(Message.obtain(this.listener.qHandler, 1034, e.getMessage()));
            this.listener.logger.recordTrace(Thread.currentThread().getStackTrace()[2], this.listener.terminalId, e.getMessage(), "Transaction");
        } catch (Exception e2) {
            e2.printStackTrace();
            this.listener.qHandler.sendMessage(Message.obtain(this.listener.qHandler, -1, "Technical error. Please try again."));
            this.listener.logger.recordTrace(Thread.currentThread().getStackTrace()[2], this.listener.terminalId, "Technical error. Please try again.", "Transaction");
            this.listener.disconnectDevice();
        }
    }
}
