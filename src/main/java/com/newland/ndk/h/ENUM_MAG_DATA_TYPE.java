package com.newland.ndk.h;

/**
 * @Description 磁卡数据类型枚举类
 */
public enum ENUM_MAG_DATA_TYPE {
    /**
     * 当前无数据
     */
    NUll,
    /**
     * 刷卡开始时接触到数据
     */
    BIT_DATA,
    /**
     * 刷卡结束时接触到数据
     */
    WIDE_DATA;
}
