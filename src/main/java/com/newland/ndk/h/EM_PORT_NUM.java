package com.newland.ndk.h;

/**
 * @Description 端口
 */
public enum EM_PORT_NUM {
	/**
	 * 串口1
	 */
	PORT_NUM_COM1, 
	/**
	 * 串口2
	 */
	PORT_NUM_COM2, 
	/**
	 * 无线
	 */
	PORT_NUM_WIRELESS, 
	/**
	 * 虚拟串口1
	 */
	PORT_NUM_MUX1, 
	/**
	 * 虚拟串口2
	 */
	PORT_NUM_MUX2, 
	/**
	 * 虚拟串口3
	 */
	PORT_NUM_MUX3, 
	/**
	 * 拨号
	 */
	PORT_NUM_MODEM, 
	/**
	 * wifi
	 */
	PORT_NUM_WIFI, 
	/**
	 * USB
	 */
	PORT_NUM_USB, 
	/**
	 * 扫描串口
	 */
	PORT_NUM_SCAN, 
	/**
	 * 蓝牙
	 */
	PORT_NUM_BT, 
	/**
	 * 音频
	 */
	PORT_NUM_AUDIO, 
	/**
	 * SAM
	 */
	PORT_NUM_CCID
}
