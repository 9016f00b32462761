package com.newland.mtypex.d;

/**
 * @Description 设备连接状态定义
 */
public enum DeviceState {
    /**
     * 设备未初始化
     */
	NOT_INIT,
    /**
     * 设备初始化成功
     */
	PREPARED,
    /**
     * 设备忙
     */
	BUSY,
    /**
     * 设备已关闭
     */
	CLOSED;
}
