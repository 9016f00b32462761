/*
 * Runs a low-priority timer thread that wakes every 200 ms and, once the deadline set by setMode
 * has passed, clears it and calls one ReaderSession action chosen by mode. start creates the
 * thread, which enters monitorLoop through MonitorRunnable, and stop ends the loop by clearing
 * running. While mode 0 has a deadline pending, each wake also drops the deadline if the last
 * headset-plug broadcast reports a headset with microphone. start clears the deadline, so a
 * setMode made before start is lost.
 */
package com.newland.audio;

import android.content.Intent;
import android.content.IntentFilter;

public final class HeadsetMonitor {
    public boolean running;
    /**
     * Wall-clock millis at which the mode's action fires; -1 means none is pending.
     */
    public long deadline;
    public int mode = 0;
    public Thread thread;
    public ReaderSession session;

    public HeadsetMonitor(ReaderSession readerSession) {
        this.session = readerSession;
        this.running = false;
        this.deadline = -1;
    }

    public static void runMonitor(HeadsetMonitor headsetMonitor) {
        headsetMonitor.monitorLoop();
    }

    /**
     * True only when both the state and microphone extras are at least 1. A null intent, as
     * registerReceiver returns when no broadcast is held, yields false.
     */
    public static boolean isHeadsetPlugged(Intent intent) {
        if (intent != null) {
            int i = intent.getExtras().getInt("state");
            int i2 = intent.getExtras().getInt("microphone");
            if (i >= 1 && i2 >= 1) {
                return true;
            }
        }
        return false;
    }

    private void monitorLoop() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        while (this.running) {
            try {
                Thread.sleep(200);
                // The deadline is cleared first so the action fires once. Checks happen only at
                // wakes, so setMode(3, 4000) fires between 4000 and about 4200 ms later.
                if (this.deadline > 0 && this.deadline < System.currentTimeMillis()) {
                    this.deadline = -1;
                    switch (this.mode) {
                        case 0:
                            this.session.notifyFailed();
                            break;
                        case 1:
                            this.session.retry();
                            break;
                        case 2:
                        case 3:
                        case 4:
                            this.session.resetFrameState();
                            break;
                        case 5:
                            this.session.resendCommand();
                            break;
                        default:
                            this.session.completeWithError(ErrorCode.TIMEOUT);
                            break;
                    }
                } else if (this.deadline > 0 && this.mode == 0) {
                    // a plugged-in headset with microphone cancels the pending timeout
                    if (isHeadsetPlugged(this.session.getContext().registerReceiver(null, intentFilter))) {
                        this.deadline = -1;
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * The running flag and the cleared deadline are set before the thread starts, so a second
     * start, a setMode or a stop right after this one applies to the new thread.
     */
    public final void start() {
        if (!this.running) {
            this.running = true;
            this.deadline = -1;
            this.thread = new Thread(new MonitorRunnable(this));
            this.thread.setPriority(Thread.MIN_PRIORITY);
            this.thread.start();
        }
    }

    /**
     * A delay of 0 or less cancels the deadline but still sets mode; setMode(5, 900) at time 10000
     * sets a deadline of 10900.
     */
    public final void setMode(int i, long j) {
        this.mode = i;
        if (j <= 0) {
            this.deadline = -1;
        } else {
            this.deadline = System.currentTimeMillis() + j;
        }
    }

    public final void stop() {
        try {
            if (this.running) {
                this.running = false;
                // Waits at most 30 ms, which is less than one sleep, so the loop may still be
                // running when stop returns.
                this.thread.join(30);
                this.thread = null;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
