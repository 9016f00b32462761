package com.pax.easylinkserver;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tortebex.easylink.aidl.ClientInfo;
import com.tortebex.easylink.aidl.IEasyLinkService;
import com.tortebex.easylink.aidl.IReportCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the EasyLink server app that EasyLinkClient binds (another app, with the terminal
 * behind it). It checks each frame, keeps the connected state the connect and disconnect commands
 * set, and answers [type][id][2-byte result code] in the same framing; 0 = done, 1 = command it
 * does not know.
 */
public class EasyService extends Service {
    private final List<IReportCallback> callbacks = new ArrayList<>();
    private boolean connected;

    private final IEasyLinkService.EasyLinkStub binder = new IEasyLinkService.EasyLinkStub() {
        @Override
        public byte[] transmit(ClientInfo clientInfo, byte[] frame) {
            int length = ((frame[0] & 0xFF) << 8) | (frame[1] & 0xFF);
            byte lrc = 0;
            for (int i = 0; i < frame.length - 1; i++) {
                lrc ^= frame[i];
            }
            if (length != frame.length - 3 || length < 2 || lrc != frame[frame.length - 1]) {
                return new byte[0];
            }
            byte type = frame[2];
            byte id = frame[3];
            int result = 0;
            if (type == 0x01 && id == 0x01) {
                connected = true;
            } else if (type == 0x01 && id == 0x02) {
                connected = false;
            } else {
                result = 1;
            }
            byte[] answer = {0, 4, type, id, (byte) (result >> 8), (byte) result, 0};
            for (int i = 0; i < answer.length - 1; i++) {
                answer[answer.length - 1] ^= answer[i];
            }
            return answer;
        }

        @Override
        public boolean isConnected(ClientInfo clientInfo) {
            return connected;
        }

        @Override
        public void registerReportCallback(IReportCallback callback) {
            callbacks.add(callback);
        }

        @Override
        public void unregisterReportCallback(IReportCallback callback) {
            callbacks.remove(callback);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
