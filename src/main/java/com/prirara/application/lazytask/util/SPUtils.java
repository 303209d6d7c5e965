/*
 * Holds SharedPreferences file names (the titles) and key names (the items), and reads typed
 * values from them. Each getter opens the file named by title in private mode and looks up item,
 * falling back to false, an empty string or 0 when the key is absent. For example,
 * getString(context, USERDATA, MY_NAME) reads key my_nickname from file USER_DATA.
 */
package com.prirara.application.lazytask.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences Util
 * @ClassName: SPUtils
 */
public class SPUtils {
	/** SharedPreferences title */
	public final static String USERDATA="USER_DATA";
	/**
	 * Each title constant names a separate preference file; the item constants below are keys
	 * inside those files.
	 */
	public final static String SETTING="setting";
	public final static String CHATTING="chatting";
	//版本号
	public final static String VERSION="version";
	//应用设置
	public final static String NOTIFICATION="notification";
	public final static String TASKPLAY="taskPlay";
	//定位参数
	public final static String GETLOCATION = "getLocation";
	public final static String NOANNOYANCE ="noAnnoyance";
	public final static String READTYPE="readType";

	/** SharedPreferences item */
	// 是否是第一次登入
	public final static String IS_FIRST = "isfirst";
	
	// 个人信息
	public final static String MY_NAME = "my_nickname";
	public final static String MY_ICON_URL = "my_icon_url";
	public final static String MY_PHONE_NUM = "my_phone_num";
	public final static String MY_MONEY="my_money";
	public final static String MY_USER_ID="my_user_id";
	public final static String MY_ISLOGIN="my_islogin";
	public final static String MY_LOCATION_ID="my_location_id";
	public final static String MY_PUSH_TOKEN="my_push_token";
	
	//位置信息
	public final static String MY_LATITUDE = "userLatitude";
	public final static String MY_LONGITUDE= "userLongitude";
	public final static String MY_ADDRESS="userAddress";
	public final static String MY_CITY="userCity";
	public final static String MY_DISTRICT="userdISTRICT";
	
	//聊天界面
	public final static String CHATTING_OTHER_ID="chatting_other_id";
	
	
	

	//////// get

	/**
	 * 
	 * @param context 上下文
	 * @param title
	 *            SharedPreferences title
	 * @param item
	 *            SharedPreferences item
	 * @return boolean 返回类型
	 */
	public static boolean getBoolean(Context context, String title, String item) {
		SharedPreferences pref = context.getSharedPreferences(title,
				Context.MODE_PRIVATE);
		// A missing key gives false, so an unset flag such as IS_FIRST reads as false.
		return pref.getBoolean(item, false);
	}

	public static String getString(Context context, String title, String item) {
		SharedPreferences pref = context.getSharedPreferences(title,
				Context.MODE_PRIVATE);
		// A missing key gives an empty string, so callers cannot tell an unset key from a stored
		// empty value.
		return pref.getString(item, "");
	}

	public static int getInt(Context context, String title, String item) {
		SharedPreferences pref = context.getSharedPreferences(title,
				Context.MODE_PRIVATE);
		// Likewise 0 for a missing key, which looks the same as a stored 0.
		return pref.getInt(item, 0);
	}
}
