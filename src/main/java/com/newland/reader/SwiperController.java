/*
 * Abstract card-reader API with a process-wide singleton. getInstance builds a ReaderController on
 * first use; on later calls, if the stored listener differs by equals, it resets the reader and
 * swaps in the new one. release resets the reader and drops the singleton so the next getInstance
 * builds a fresh one.
 */
package com.newland.reader;

import android.content.Context;

import com.newland.audio.ReaderController;
import com.elvodex.decoder.SwipeDecoder.DecodeListener;
import com.elvodex.decoder.SwipeDecoder.SwipeState;

/**
 * IC卡控制器类
 */
public abstract class SwiperController {
    /**
     * SDK版本号
     */
    public static final String VERSION = "3.2.1_ME11";
    public static final int ERROR_GENERIC = -1;
    /**
     * 数据回复超时
     */
    public static final int ERROR_TIMEOUT = -2;
    public static final int ERROR_DATA = -3;
    public static SwiperController instance = null;

    /**
     * 获取单例，配置变化时重置读卡器并更新配置
     *
     * @param paramContext 上下文环境
     * @param paramReaderConfig 读卡器配置
     * @return swiperController IC卡控制类
     */
    public static SwiperController getInstance(Context paramContext, DecodeListener paramReaderConfig) {
        // The second null check inside the class lock means a caller that waited on the lock
        // reuses the controller built before it; Context arguments on later calls are ignored.
        if (instance == null) {
            synchronized(SwiperController.class) {
                if (instance == null) {
                    instance = new ReaderController(paramContext, paramReaderConfig);
                }
            }
        } else if (!instance.getConfig().equals(paramReaderConfig)) {
            instance.reset();
            instance.setConfig(paramReaderConfig);
        }

        return instance;
    }

    /**
     * 释放对象
     */
    public void release() {
        this.reset();
        // Clearing instance lets the next getInstance construct a new controller instead of
        // returning this one.
        instance = null;
    }

    /**
     * 设置数据包分包发送时单个包的大小（byte-Packet）
     *
     * @param chunkSize 分包大小
     */
    public abstract void setChunkSize(int chunkSize);

    /**
     * 设置读卡器配置
     *
     * @param paramReaderConfig 读卡器配置
     */
    public void setConfig(DecodeListener paramReaderConfig) {
    }

    /**
     * 设置读卡器连接状态
     *
     * @param connected 连接状态
     */
    public abstract void setConnected(boolean connected);

    /**
     * 发送数据
     * @param data 非空数据
     * @return 是否发送成功
     */
    public abstract boolean sendData(byte[] data);

    /**
     * 获取读卡器连接状态
     *
     * @return 是否连接
     */
    public abstract boolean isConnected();

    /**
     * 获取当前读卡器的状态
     *
     * @return 读卡器状态
     */
    public abstract SwipeState getState();

    /**
     * 启动刷卡
     */
    public abstract void startSwipe();

    /**
     * 重置读卡器
     */
    public abstract void reset();

    /**
     * 耳机是否接入
     * @return 耳机是否接入
     */
    public abstract boolean isHeadsetPlugged();

    /**
     * The default returns null; ReaderController overrides it to return its stored listener.
     */
    public DecodeListener getConfig() {
        return null;
    }
}
