/*
 * The listener returns nothing, so whatever forwards the report must supply the terminal's reply
 * itself.
 */
package com.tortebex.easylink.listener;

/**
 * Observes the reports of the terminal without replying to them.
 */
public interface IReportStatusListener {
    void onReportStatus(byte[] report);
}
