/*
 * Reacts to headset broadcasts for a ReaderController: media-button broadcasts are aborted, and
 * headset plug changes update the controller's headsetIn flag, resetting its ReaderSession on
 * removal and notifying it when a headset appears.
 */
package com.newland.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 耳机插拔状态广播接收者
 */
public class HeadsetReceiver extends BroadcastReceiver {

    /**
     * ReaderController引用
     */
    public final ReaderController owner;

    public HeadsetReceiver(ReaderController paramReaderController) {
        this.owner = paramReaderController;
    }

    /**
     * 接收到广播消息时回调
     */
    public void onReceive(Context paramContext, Intent paramIntent) {
        if (paramIntent.getAction().equalsIgnoreCase("android.intent.action.MEDIA_BUTTON")) {
            // abortBroadcast only stops an ordered broadcast, keeping it from receivers of lower
            // priority.
            this.abortBroadcast();
        }

        if (paramIntent.getAction().equalsIgnoreCase("android.intent.action.HEADSET_PLUG")) {
            boolean isPlugIn = HeadsetMonitor.isHeadsetPlugged(paramIntent);
            // Only real transitions act, so a repeated plug or unplug broadcast changes nothing.
            if (ReaderController.headsetInOf(this.owner) && !isPlugIn) {
                ReaderController.setHeadsetIn(this.owner, false);
                ReaderController.trackerOf(this.owner).reset();
            } else if (!ReaderController.headsetInOf(this.owner) && isPlugIn) {
                ReaderController.setHeadsetIn(this.owner, true);
                ReaderController.trackerOf(this.owner).notifyReady();
            }
        }

    }
}
