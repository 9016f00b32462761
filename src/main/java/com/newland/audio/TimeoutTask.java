/*
 * Runs when ReaderController's 10-second timeout is not cancelled first, ending the session
 * through completeWithError with ERROR_TIMEOUT and a power-on response failure message.
 */
package com.newland.audio;

import com.newland.reader.SwiperController;

import java.util.TimerTask;

/**
 *超时任务
 */
public class TimeoutTask extends TimerTask {
    public final ReaderController owner;

    public TimeoutTask(ReaderController controller) {
        this.owner = controller;
    }

    public void run() {
        ErrorCode errorCode = new ErrorCode(SwiperController.ERROR_TIMEOUT, "上电响应失败");
        ReaderController.trackerOf(this.owner).completeWithError(errorCode);
    }
}
