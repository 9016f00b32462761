/*
 * Used where a report needs a byte reply but only an IReportStatusListener is available; the
 * listener runs on the caller's thread before the empty reply returns.
 */
package com.tortebex.easylink.d;

import com.tortebex.easylink.listener.IReportStatusListener;

/**
 * Hands a report of the terminal to a status listener.
 */
public class ReportDispatcher {

    /** The listener only observes, so the terminal gets an empty reply, as with no listener. */
    public static byte[] dispatch(IReportStatusListener listener, byte[] report) {
        listener.onReportStatus(report);
        return new byte[0];
    }
}
