package com.prirara.application.lazytask.util.internet;

import android.content.Context;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.prirara.application.lazytask.util.MyLog;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Common handler of the service's JSON replies. Callers override onSuccess(int, Header[],
 * JSONObject) and onFailure(int, Header[], Throwable, JSONObject) and call super first: a reply
 * whose statusCode is not 100 gets its "msg" toasted here, a failed request a network error. Any
 * reply that is not a JSON object ends in onFailure with a null JSONObject, so callers always get
 * one of their two callbacks.
 */
public class MyJsonHandler extends JsonHttpResponseHandler {
	private Context context;

	public MyJsonHandler(Context context) {
		this.context = context;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		// A reply without statusCode reads as 0, so it is treated as an error as well.
		if (response.optInt("statusCode") != 100) {
			String msg = response.optString("msg");
			MyLog.e("statusCode " + response.optInt("statusCode") + ": " + msg);
			// An empty msg is logged but not toasted, and a null context turns off every toast.
			if (context != null && msg.length() > 0) {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONObject errorResponse) {
		MyLog.e("request failed, statusCode " + statusCode + ": " + throwable);
		if (context != null) {
			Toast.makeText(context, "网络连接失败，请稍后重试", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Array replies go to the object onFailure, so subclasses handle a single failure path.
	 */
	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
		onFailure(statusCode, headers, new JSONException("Unexpected JSON array reply"),
				(JSONObject) null);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONArray errorResponse) {
		onFailure(statusCode, headers, throwable, (JSONObject) null);
	}

	/**
	 * A body that is not JSON at all ends in the same failure, with a null JSONObject.
	 */
	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString,
			Throwable throwable) {
		onFailure(statusCode, headers, throwable, (JSONObject) null);
	}
}
