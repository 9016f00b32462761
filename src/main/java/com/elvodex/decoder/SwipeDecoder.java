/*
 * Wraps a SwiperController obtained from SwiperController.getInstance and forwards each overridden
 * call to it. When that instance is null, the methods return false, do nothing or report
 * STATE_IDLE. The instance is held in one static field, so every SwipeDecoder shares it: the last
 * constructor call wins, and release clears it for all of them. The nested enums pair error and
 * state names with the codes 1 to 4, and DecodeListener declares the callbacks handed to
 * getInstance.
 */
package com.elvodex.decoder;

import android.content.Context;
import com.newland.reader.SwiperController;

public final class SwipeDecoder extends SwiperController {
    public static SwiperController decoder = null;

    public SwipeDecoder(Context context, DecodeListener listener) {
        // Fills the shared static field, not a field of this object, so a later SwipeDecoder or a
        // release call changes what this one forwards to.
        decoder = SwiperController.getInstance(context, listener);
    }

    @Override
    public void release() {
        if (decoder != null)
            decoder.release();
        // Cleared even when already null, so after release every forwarding method falls back to
        // its default until a new SwipeDecoder is built.
        decoder = null;
    }

    @Override
    public void setChunkSize(int chunkSize) {
        if (decoder != null)
            decoder.setChunkSize(chunkSize);
    }

    @Override
    public void setConnected(boolean connected) {
        if (decoder != null)
            decoder.setConnected(connected);
    }

    @Override
    public boolean sendData(byte[] arg0) {
        if (decoder != null)
            return decoder.sendData(arg0);
        return false;
    }

    @Override
    public boolean isConnected() {
        if (decoder != null)
            return decoder.isConnected();
        return false;
    }

    @Override
    public SwipeState getState() {
        if (decoder != null)
            return decoder.getState();
        // Idle is also reported when there is no decoder, so callers can't tell a released wrapper
        // from an idle one through this method.
        return SwipeState.STATE_IDLE;
    }

    @Override
    public void startSwipe() {
        if (decoder != null)
            decoder.startSwipe();
    }

    @Override
    public void reset() {
        if (decoder != null)
            decoder.reset();
    }

    @Override
    public boolean isHeadsetPlugged() {
        if (decoder != null)
            return decoder.isHeadsetPlugged();
        return false;
    }

    public enum DecodeError {
        DECODE_SWIPE_FAIL(1), DECODE_CRC_ERROR(2), DECODE_COMM_ERROR(3), DECODE_UNKNOWN_ERROR(
                4);

        public int decode;

        private DecodeError(int n) {
            decode = n;
        }

        public int getDecode() {
            return decode;
        }
    }

    ;

    public enum SwipeState {
        STATE_IDLE(1), STATE_WAITING_FOR_DEVICE(2), STATE_RECORDING(3), STATE_DECODING(
                4);;
        public int state;

        private SwipeState(int val) {
            state = val;
        }

        public int getState() {
            return state;
        }
    }

    ;

    public interface DecodeListener {

        void onRecordingStart(); //开启录音，此时可提示刷卡等信息

        void onDecodeStart(); //开始解码，此时可提示正在解码等信息

        void onDecodeSuccess(); //解码成功

        /**
         * 各错误定义，在DecodeError中：
         * DECODE_SWIPE_FAIL   解码失败，有可能是刷卡动作太快或太慢，提示“刷卡失败，请重刷”
         * DECODE_CRC_ERROR         解码CRC校验错误，此时应提示“刷卡失败，请重刷！”
         * DECODE_COMM_ERROR   解码通讯超时错误，会出现在通信失败的情况下，此时可提示“通讯超时”等错误信息
         * DECODE_UNKNOWN_ERROR     未知错误
         *
         * @param state 错误类型，在DecodeError中
         */
        void onDecodeError(DecodeError state);

        void onDeviceDisconnected();
        void onError(int arg0, String arg1);
        void onCancelled();
        void onDataReceived(byte[] arg0, int arg1);
        void onStateChanged(int state);//检测器状态变化
        public void onWaitingForDevice();
    }
}
