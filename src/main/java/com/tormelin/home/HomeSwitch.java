package com.tormelin.home;

/**
 * 首页模式常量
 */
public class HomeSwitch {

	// 传统模式 1
	public final static int TRADITION_HOMEPAGE_MODE = 1;
	// 默认模式 2
	public final static int DEFAULT_HOMEPAGE_MODE = 2;
}
