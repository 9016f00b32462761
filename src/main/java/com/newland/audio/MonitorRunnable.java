/*
 * Adapts a HeadsetMonitor to Runnable so its polling loop runs on the thread that start creates.
 */
package com.newland.audio;

public class MonitorRunnable implements Runnable {
    public final HeadsetMonitor monitor;

    public MonitorRunnable(HeadsetMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void run() {
        HeadsetMonitor.runMonitor(monitor);
    }
}
