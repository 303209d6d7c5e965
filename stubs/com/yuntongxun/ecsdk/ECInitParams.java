// Stand-in for the IM SDK (com.yuntongxun.ecsdk): login parameters; only the user id is used, app key and token are not checked.
package com.yuntongxun.ecsdk;

import java.util.HashMap;
import java.util.Map;

public class ECInitParams {

	public enum LoginAuthType {
		NORMAL_AUTH
	}

	public enum LoginMode {
		FORCE_LOGIN
	}

	private final Map<String, Object> initParams = new HashMap<String, Object>();

	private ECInitParams() {
	}

	public static ECInitParams createParams() {
		return new ECInitParams();
	}

	public void reset() {
		initParams.clear();
	}

	public void setUserid(String userid) {
		initParams.put("userid", userid);
	}

	public void setAppKey(String appKey) {
		initParams.put("appkey", appKey);
	}

	public void setToken(String token) {
		initParams.put("token", token);
	}

	public void setAuthType(LoginAuthType authType) {
		initParams.put("authType", authType);
	}

	public void setMode(LoginMode mode) {
		initParams.put("mode", mode);
	}

	public void setOnDeviceConnectListener(ECDevice.OnECDeviceConnectListener listener) {
		initParams.put("connectListener", listener);
	}

	/**
	 * The values set above, by name; clearing it drops them.
	 */
	public Map<String, Object> getInitParams() {
		return initParams;
	}

	String getUserid() {
		return (String) initParams.get("userid");
	}

	ECDevice.OnECDeviceConnectListener getOnDeviceConnectListener() {
		return (ECDevice.OnECDeviceConnectListener) initParams.get("connectListener");
	}
}
