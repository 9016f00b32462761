package com.newland.ndk.h;

/**
 * @Description 磁卡轨道号
 */
public enum ENUM_MAG_TRACK {
    /**
     * 无轨道号
     */
    NULL,
    /**
     * 1号轨道
     */
    TK1,
    /**
     * 2号轨道
     */
    Tk2,
    /**
     * 3号轨道
     */
    TK3;
}
