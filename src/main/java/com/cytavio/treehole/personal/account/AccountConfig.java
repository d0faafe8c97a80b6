package com.cytavio.treehole.personal.account;

/**
 * 帐号相关配置
 */
public class AccountConfig {
	/** QQ平台 appid*/
	public static final String QQ_APPID = "YOUR_QQ_APPID";
	/** 微信平台 appid*/
	public static final String WECHAT_APPID = "YOUR_WECHAT_APPID";
}
