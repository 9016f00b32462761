package com.newland.ndk.h;

/**
 * @Description 配置参数类型
 */
public enum EM_SYS_CONFIG {
	/**
	 * 待机模式开关
	 */
	SYS_CONFIG_SLEEP_ENABLE, 
	/**
	 * 待机时间
	 */
	SYS_CONFIG_SLEEP_TIME, 
	/**
	 * 待机模式
	 */
	SYS_CONFIG_SLEEP_MODE,
	/**
	 * 简繁体切换
	 */
	SYS_CONFIG_LANGUAGE,
	/**
	 * 开机自启动配置
	 */
	SYS_CONFIG_APP_AUTORUN,
}
