/*
 * Builds the frames sent to the EasyLink service and finds the service to bind. encodeFrame puts a
 * two-byte length before the message and an LRC after it. getServiceIntent turns an action into an
 * explicit intent for the first installed service that answers it.
 */
package com.tortebex.easylink.d;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import java.util.List;

/**
 * Frames sent to the EasyLink service, and the explicit intent that binds it.
 */
public class FrameCodec {

    /** [2-byte big-endian length][message][LRC = XOR of the length bytes and the message]. */
    public static byte[] encodeFrame(byte[] message) {
        // The frame is three bytes longer than the message: two for the length, one for the LRC.
        // For example, {01, 02} becomes {00, 02, 01, 02, 01}, where 00^02^01^02 = 01.
        byte[] frame = new byte[message.length + 3];
        // High byte first; the cast to byte keeps the low eight bits of each shift.
        frame[0] = (byte) (message.length >> 8);
        frame[1] = (byte) message.length;
        System.arraycopy(message, 0, frame, 2, message.length);
        byte lrc = 0;
        // The loop stops one byte short, so the LRC slot (still 0) is not folded into itself.
        for (int i = 0; i < frame.length - 1; i++) {
            lrc ^= frame[i];
        }
        frame[frame.length - 1] = lrc;
        return frame;
    }

    /** The installed service answering the action, or null when there is none. */
    public static Intent getServiceIntent(Context context, String action) {
        Intent implicit = new Intent(action);
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(implicit, 0);
        if (services == null || services.isEmpty()) {
            return null;
        }
        // If several services answer the action, the first one the PackageManager lists is used.
        ServiceInfo info = services.get(0).serviceInfo;
        // The copy keeps the action and adds the component; bindService needs an explicit intent
        // on current Android.
        Intent explicit = new Intent(implicit);
        explicit.setComponent(new ComponentName(info.packageName, info.name));
        return explicit;
    }
}
