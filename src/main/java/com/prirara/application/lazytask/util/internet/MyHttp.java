/*
 * Holds the server endpoint addresses and a factory for the HTTP client that calls them. Every
 * address except TASKCANCEL_SIGN starts from SERVERS_ADD, so the host is set in one place.
 * Endpoints that need no id are constants. Those that need a user or task id are methods that
 * paste the id straight into the path, just before a trailing "Vip". newInstance gives each caller
 * a new client whose cookies are kept through the context.
 */
package com.prirara.application.lazytask.util.internet;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;

public class MyHttp {

	/**
	 * Read once at class load from the lazytask.server system property, falling back to the
	 * built-in host, then suffixed with /LazyService; every constant below is fixed from this
	 * value when the class initializes.
	 */
	public static final String SERVERS_ADD = System.getProperty("lazytask.server", "https://taskserver.example") + "/LazyService";

	/**
	 * Example: SHARE_URL("42") gives SERVERS_ADD followed by /weixin/taskShare?taskId=42; the id
	 * is appended without encoding.
	 */
	public static final String SHARE_URL(String taskID) {
		return SERVERS_ADD + "/weixin/taskShare?taskId="
				+ taskID;
	}

	/**
	 * The user id goes directly between the path and the trailing "Vip" with no separator, so an
	 * id of 7 yields .../bingDingUserAlipay7Vip; the three methods below follow the same pattern.
	 */
	public static final String BIND_ZHIFUBAO(String userID) {
		return SERVERS_ADD + "/app/usercenter/bingDingUserAlipay"+userID+"Vip";
	}

	public static final String BIND_PAYPSD(String userID) {
		return SERVERS_ADD + "/app/usercenter/bingDingUserAlipayPassword"+userID+"Vip";
	}

	public static final String SELL_START(String userID) {
		return SERVERS_ADD + "/app/usercenter/beginWithdrawals"+userID+"Vip";
	}

	public static final String SELL_SUBMIT(String userID) {
		return SERVERS_ADD + "/app/usercenter/withdrawals"+userID+"Vip";
	}



	/**
	 * Same pattern with an int task id, so 15 becomes .../refundManagement15Vip.
	 */
	public static final String TASKCANCEL(int taskID){

		return SERVERS_ADD+"/app/transaction/refundManagement"+taskID+"Vip";     //退款接口
	}

	/**
	 * Unlike every other address here, this one ignores SERVERS_ADD and the lazytask.server
	 * property, and is fixed to the host written in the string.
	 */
	public static final String TASKCANCEL_SIGN(int taskID){

		return  "http://192.168.0.137:8080/LazyService/app/transaction/refundManagement"+taskID+"Vip"; 
	}

	/**
	 * Built from SERVERS_ADD when the class initializes, so setting the system property after this
	 * class is first used does not change these constants.
	 */
	public static final String REGIST_POST = SERVERS_ADD
			+ "/app/usercenter/registUser";
	public static final String LOGIN_POST = SERVERS_ADD
			+ "/app/usercenter/userLogin";
	public static final String UNLOGIN = SERVERS_ADD
			+ "/app/usercenter/exitLoginVip";
	public static final String GET_VCODE = SERVERS_ADD
			+ "/app/usercenter/sendMessage";
	public static final String UPDATE_PUSHTOKEN = SERVERS_ADD
			+ "/app/usercenter/udateToken";
	public static final String CHECK_HASBIND = SERVERS_ADD
			+ "/app/usercenter/userAccountBindingStateVip";
	public static final String CHECK_UPDATE = SERVERS_ADD
			+ "/app/usercenter/findAppVierison";
	public static final String GET_TASK_LIST = SERVERS_ADD
			+ "/app/task/tasklist";
	public static final String GET_TASK_COMMENT = SERVERS_ADD
			+ "/app/task/taskCommentLoc";
	public static final String GET_TASK_DETAIL = SERVERS_ADD
			+ "/app/task/taskDeatilInformationLoc";
	public static final String TASK_ZAN = SERVERS_ADD
			+ "/app/task/appreciateTaskVip";
	public static final String COMMENT_ZAN = SERVERS_ADD
			+ "/app/task/coumentAppreciateVip";
	public static final String GET_TASK_HANDUPS = SERVERS_ADD
			+ "/app/task/userCollectionTaskList";
	public static final String CHANGE_PASSWORD = SERVERS_ADD
			+ "/app/usercenter/updateUserPassword";
	public static final String CHANGE_NICKNAME = SERVERS_ADD
			+ "/app/usercenter/updateUserNameVip";
	public static final String CHANGE_ICON = SERVERS_ADD
			+ "/app/usercenter/updateUserPhotoVip";
	public static final String SUBMIT_TASK = SERVERS_ADD
			+ "/app/task/releaseTaskVip"; 
	public static final String MY_INFO = SERVERS_ADD
			+ "/app/usercenter/userInfoVip";
	public static final String MONEY_RECORDER = SERVERS_ADD
			+ "/app/usercenter/getUserCaptionChangeRecordVip";
	public static final String TASK_COMMENT = SERVERS_ADD
			+ "/app/usercenter/findMyCommectVip";
	public static final String WONDERFUL_LIST = SERVERS_ADD
			+ "/app/task/wonderfulFlower";
	public static final String MY_TASK = SERVERS_ADD
			+ "/app/usercenter/userTaskVip";
	public static final String MY_HANDUP_TASK = SERVERS_ADD
			+ "/app/usercenter/userraiseHandsVip";
	public static final String TASK_HANDUP = SERVERS_ADD
			+ "/app/task/raiseHandsVip";
	public static final String CHOOSE_HANDUP = SERVERS_ADD
			+ "/app/transaction/appointUserServiceVip";
	public static final String EXCLUDE_HANDUP = SERVERS_ADD
			+ "/app/task/removerRaiseHands";
	public static final String TASK_DONE = SERVERS_ADD
			+ "/app/transaction/accepttaskcompleteVip";
	public static final String TASK_COMMENT_SUBMIT = SERVERS_ADD
			+ "/app/task/commentTaskVip";
	public static final String LOSE_PAYPSD = SERVERS_ADD
			+ "/app/usercenter/backAlipayTixianPasswordVip";
	public static final String CHANGE_PSD = SERVERS_ADD
			+ "/app/usercenter/updateUserLoginPasswordVip";
	public static final String CHANGE_PAYPSD = SERVERS_ADD
			+ "/app/usercenter/updateAlipayTixianPasswordVip";
	public static final String TASK_DOING_DETAIL = SERVERS_ADD
			+ "/app/transaction/taskorderInfoVip";
	public static final String APPEND_MONEY = SERVERS_ADD
			+ "/app/task/addTaskMoneyVip";
	public static final String TASK_DONE_COMMENT = SERVERS_ADD
			+ "/app/transaction/userCommentVip";
	public static final String CHAT_GET_SOUND_PATH = SERVERS_ADD
			+ "/app/task/findTaskFile";
	public static final String MY_MESSAGE_LIST = SERVERS_ADD
			+ "/app/usercenter/myInfomationVip";
	public static final String BUY_B = SERVERS_ADD
			+ "/app/usercenter/rechargeVip";
	public static final String ERROR_POST = SERVERS_ADD
			+ "/app/usercenter/logger";
	public static final String USER_COMMENT_LIST = SERVERS_ADD
			+ "/app/usercenter/findUserCoument";
	public static final String USER_COMMENT_LIST_1 = SERVERS_ADD
			+ "/app/usercenter/findbeginUserCoument";
	public static final String USER_MESSAGE = SERVERS_ADD
			+ "/app/usercenter/findUserInfoMassageDetailVip";
	public static final String DANMU = SERVERS_ADD
			+ "/app/task/barrageCoument";
	public static final String REPORT = SERVERS_ADD
			+ "/app/report/reportUserTaskVip";

	/**
	 * Returns a new client on each call, with a one-minute timeout (1 * 60 * 1000 = 60000 ms) and
	 * a PersistentCookieStore built on the context, so cookies such as a login session are kept on
	 * the device and not only inside this client.
	 */
	public static AsyncHttpClient newInstance(Context context) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(1 * 60 * 1000);
		PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
		client.setCookieStore(myCookieStore);
		return client;
	}
}
