// Stand-in for the push SDK (com.baidu.android.pushservice): there is no push server, so it keeps what it is given.
package com.baidu.android.pushservice;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PushManager {
	public static boolean started;
	public static int loginType;
	public static String apiKey;
	public static final Map<Integer, CustomPushNotificationBuilder> notificationBuilders = new HashMap<Integer, CustomPushNotificationBuilder>();

	public static void startWork(Context context, int loginType, String apiKey) {
		PushManager.loginType = loginType;
		PushManager.apiKey = apiKey;
		started = true;
	}

	public static void stopWork(Context context) {
		started = false;
	}

	public static void setNotificationBuilder(Context context, int id, CustomPushNotificationBuilder builder) {
		notificationBuilders.put(id, builder);
	}
}
