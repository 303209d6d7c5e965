// Stand-in for the share SDK (com.umeng.socialize): keeps the platform keys the app sets.
package com.umeng.socialize;

public class PlatformConfig {
	public static String weixinAppId, weixinAppSecret;
	public static String sinaAppKey, sinaAppSecret;
	public static String qqAppId, qqAppKey;

	public static void setWeixin(String appId, String appSecret) {
		weixinAppId = appId;
		weixinAppSecret = appSecret;
	}

	public static void setSinaWeibo(String appKey, String appSecret) {
		sinaAppKey = appKey;
		sinaAppSecret = appSecret;
	}

	public static void setQQZone(String appId, String appKey) {
		qqAppId = appId;
		qqAppKey = appKey;
	}
}
