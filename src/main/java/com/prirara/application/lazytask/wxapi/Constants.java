/*
 * WeChat app id, API key and merchant id, kept as public static string constants.
 */
package com.prirara.application.lazytask.wxapi;

/**
 * <p/>
 * APP_ID 替换为你的应用从官方网站申请到的合法appID
 * <p/>
 * API_KEY,MCH_ID  替换为你的微信帐号相关信息
 */
public class Constants {
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	public static final String API_KEY = "YOUR_WECHAT_API_KEY";
	public static final String MCH_ID = "YOUR_WECHAT_MCH_ID";
}
