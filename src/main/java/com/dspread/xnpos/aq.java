/*
 * Checks each reply from the reader and reports to the fingerprint object's listener by posting
 * tasks to a main-looper handler, so the listener always runs on the UI thread. b reads one reply
 * with the timeout field (30). a(ResponseReader) turns a null, errored or invalid reply into a
 * "not detected" report. a(DoTradeResult, Hashtable) bundles a trade result with its decoded data
 * for the listener.
 */
package com.dspread.xnpos;

import android.os.Handler;
import android.os.Looper;

import java.util.Hashtable;

import unnamed.FingerPrintResultTask;
import unnamed.NoDeviceNotifier;
import unnamed.ResponseReader;

/**
 * The fingerprint reader's side of a card trade: checks replies and reports to DspFingerPrint's
 * listener on the main looper.
 */
public class aq {

    public enum e { TIMEOUT }

    public DspFingerPrint fingerPrint;
    public Handler handler = new Handler(Looper.getMainLooper());
    private int timeout = 30;

    public aq(DspFingerPrint fingerPrint) {
        this.fingerPrint = fingerPrint;
    }

    /**
     * Returns false for a null, error or invalid reply, and has already posted the failure report,
     * so a caller only needs to stop.
     */
    public boolean a(ResponseReader reply) {
        if (reply == null || reply.isError() || !reply.isValid()) {
            a(e.TIMEOUT);
            return false;
        }
        return true;
    }

    public ResponseReader b(ReaderTransport channel) {
        return channel.receiveReply(timeout);
    }

    public void a(QPOSService.DoTradeResult result, Hashtable decodeData) {
        Hashtable<String, Object> table = new Hashtable<String, Object>();
        // The result goes in first, so a decodeData entry keyed "result" replaces it when putAll
        // runs.
        table.put("result", result);
        if (decodeData != null) {
            table.putAll(decodeData);
        }
        handler.post(new FingerPrintResultTask(fingerPrint, table));
    }

    /** No reply in time, or a lost link: the reader is reported as not detected. */
    public void a(e error) {
        handler.post(new NoDeviceNotifier(fingerPrint));
    }

    public void x() {
        handler.post(new NoDeviceNotifier(fingerPrint));
    }
}
