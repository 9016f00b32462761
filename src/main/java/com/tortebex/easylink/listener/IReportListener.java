/*
 * The bytes returned go back to the terminal as the reply to that report.
 */
package com.tortebex.easylink.listener;

/**
 * Gets each report of the terminal and returns the reply to it.
 */
public interface IReportListener {
    byte[] onReport(byte[] data);
}
