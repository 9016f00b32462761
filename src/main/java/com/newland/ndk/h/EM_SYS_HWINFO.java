package com.newland.ndk.h;

/**
 * @Description 系统信息类型
 */
public enum EM_SYS_HWINFO {
	/**
	 * POS类型
	 */
	SYS_HWINFO_GET_POS_TYPE, 
	/**
	 * 硬件特性
	 */
	SYS_HWINFO_GET_HARDWARE_INFO, 
	/**
	 * BIOS版本
	 */
	SYS_HWINFO_GET_BIOS_VER, 
	/**
	 * 厂商机身号
	 */
	SYS_HWINFO_GET_POS_USN, 
	/**
	 * 平台机身号
	 */
	SYS_HWINFO_GET_POS_PSN, 
	/**
	 * 板卡版本
	 */
	SYS_HWINFO_GET_BOARD_VER,
	/**
	 * 取磁卡通道个数
	 */
	SYS_HWINFO_GET_CREDITCARD_COUNT, 
	/**
	 * 打印头解析度
	 */
	SYS_HWINFO_GET_PRN_LEN, 
	/**
	 * This is the only constant without a description. Adding or reordering constants shifts the
	 * ordinal() of every constant after it.
	 */
	SYS_HWINFO_GET_POS_RUNTIME,
	/**
	 * 功能按键个数
	 */
    SYS_HWINFO_GET_KEY_COUNT,
	/**
	 * CPU类型
	 */
    SYS_HWINFO_GET_CPU_TYPE,
	/**
	 * boot版本
	 */
    SYS_HWINFO_GET_BOOT_VER,
	/**
	 * patch版本
	 */
    SYS_HWINFO_GET_PATCH_VER,
	/**
	 * PubKey版本
	 */
    SYS_HWINFO_GET_PUBKEY_VER,
}
