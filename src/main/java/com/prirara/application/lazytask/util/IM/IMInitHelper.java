/*
 * Sets up and logs in to the yuntongxun IM SDK for the stored user through one shared instance
 * that acts as the SDK's init, connect and logout listener. init saves the context and reloads
 * USER_ID. It then either asks the SDK to initialise, with the SDK calling back into
 * onInitialized, or calls onInitialized directly when the SDK is already initialised.
 * onInitialized installs notify options and listeners and logs in. A failed connect state
 * schedules init again after RELOGIN_DELAY on the main thread, and onLogout drops the login params
 * so the next login builds fresh ones.
 */
package com.prirara.application.lazytask.util.IM;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.prirara.application.lazytask.R;
import com.prirara.application.lazytask.base.MyAPPManager;
import com.prirara.application.lazytask.util.MyLog;
import com.prirara.application.lazytask.util.SPUtils;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECInitParams;
import com.yuntongxun.ecsdk.ECNotifyOptions;

/**
 * IM消息的初始化类，在第一次运行IM功能时初始化
 */
public class IMInitHelper implements ECDevice.OnECDeviceConnectListener,
		ECDevice.OnLogoutListener, ECDevice.InitListener {
	public static final String APP_KEY ="YOUR_APP_KEY";

	public static final String APP_TOKEN = "YOUR_APP_TOKEN";

	/**
	 * The logged-in user's id, read again by every init, so a login as another user speaks for him.
	 */
	public static String USER_ID = SPUtils.getString(MyAPPManager.getContext(),"USER_DATA","my_user_id");

	public static final String ACTION_LOGOUT = "com.yuntongxun.ECDemo_logout";
	/**
	 * Pause in milliseconds (5000 = 5 s) between a failed connect state and the next init call.
	 */
	private static final long RELOGIN_DELAY = 5000;
	private Context mContext;
	private ECInitParams params;
	private ECNotifyOptions mOptions;
	/**
	 * Starts as CONNECT_FAILED; this class sets it only to CONNECTING in init and back to
	 * CONNECT_FAILED in onLogout, and getConnectState reports it.
	 */
	private ECDevice.ECConnectState mConnect = ECDevice.ECConnectState.CONNECT_FAILED;

	public IMInitHelper() {
		initNotifyOptions();
	}

	/**
	 * Holder class: the JVM loads Inner, and so builds CLIENT, on the first getInstance call,
	 * which gives one lazily made instance without explicit locking.
	 */
	private static class Inner {
		private static final IMInitHelper CLIENT = new IMInitHelper();
	}

	public static IMInitHelper getInstance() {
		return Inner.CLIENT;
	}

	private void initNotifyOptions() {
		if (mOptions == null)
			mOptions = new ECNotifyOptions();
		mOptions.setNewMsgNotify(true);
		mOptions.setIcon(R.drawable.ic_logo_180);
		mOptions.setSilenceEnable(false);
		mOptions.setSilenceTime(23, 0, 8, 0);
		mOptions.enableShake(true);
		mOptions.enableSound(true);
	}

	/**
	 * The context saved here is the one the delayed retry in onConnectState passes back into init,
	 * so it must outlive the failed login.
	 */
	public static void init(Context ctx) {
		getInstance().mContext = ctx;
		USER_ID = SPUtils.getString(ctx,"USER_DATA","my_user_id");
		if (!isInitialized()) {
			getInstance().mConnect = ECDevice.ECConnectState.CONNECTING;
			ECDevice.initial(ctx, getInstance());
		} else {
			getInstance().onInitialized();
		}
	}

	public static ECChatManager getECChatManager() {
		ECChatManager ecChatManager = ECDevice.getECChatManager();
		MyLog.d("ecChatManager :" + ecChatManager);
		return ecChatManager;
	}

	@Override
	public void onLogout() {
		getInstance().mConnect = ECDevice.ECConnectState.CONNECT_FAILED;
		// Clearing and then nulling params makes onInitialized create a new ECInitParams for the
		// next login.
		if (params != null && params.getInitParams() != null)
			params.getInitParams().clear();
		params = null;
		MyLog.e("IM logout");
	}


	@Override
	public void onError(Exception exception) {
		MyLog.e(exception.getMessage());
		MyLog.e("onError");
	}

	@Override
	public void onDisconnect(ECError error) {
		MyLog.e("onDisconnect errorMsg ===" + error.errorMsg);
		MyLog.e("onDisconnect  errorCode=======" + error.errorCode);
	}

	@Override
	public void onConnect() {
	}


	@Override
	public void onConnectState(ECDevice.ECConnectState state, ECError error) {
		if (state == ECDevice.ECConnectState.CONNECT_FAILED) {
			MyLog.e("IM login failed==" + error.errorCode + "    " + error.errorMsg);
			// Each failed login calls init again after a pause, which starts another login attempt.
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					init(mContext);//登录失败，循环登录
				}
			}, RELOGIN_DELAY);
		} else if (state == ECDevice.ECConnectState.CONNECT_SUCCESS) {
			MyLog.v("IM login success");
		}
	}


	/**
	 * SDK是否初始化
	 */
	public static boolean isInitialized() {
		return ECDevice.isInitialized();
	}

	/**
	 * 初始化设置
	 */
	@Override
	public void onInitialized() {
		MyLog.v("IM onInitialized");
		ECDevice.setNotifyOptions(mOptions);
		ECDevice.setOnChatReceiveListener(IMChatReceiveListener.getInstance());
		ECDevice.setOnDeviceConnectListener(this);
		// params is kept between logins until onLogout; reset clears the earlier values before the
		// current user id, key and token are set again.
		if (params == null) {
			params = ECInitParams.createParams();
		}
		params.reset();
		params.setUserid(USER_ID);
		params.setAppKey(APP_KEY);
		params.setToken(APP_TOKEN);//token
		// 鉴权方式设置
		params.setAuthType(ECInitParams.LoginAuthType.NORMAL_AUTH);
		params.setMode(ECInitParams.LoginMode.FORCE_LOGIN);
		params.setOnDeviceConnectListener(this);
		ECDevice.login(params);//登录IM账号
	}

	public static ECDevice.ECConnectState getConnectState() {
		return getInstance().mConnect;
	}

}
