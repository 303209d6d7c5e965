// Stand-in for the IM SDK (com.yuntongxun.ecsdk): base of the app's notify receiver. The stand-in delivers messages through OnChatReceiveListener and sends this receiver nothing of its own.
package com.yuntongxun.ecsdk.booter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

public abstract class ECNotifyReceiver extends BroadcastReceiver {
	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		onBind(context);
	}

	/**
	 * Binds the receiver to the context that getContext() then returns.
	 */
	public void onBind(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * A new SDK version; the stand-in has none to offer.
	 */
	public void onSoftVersion(Context context, String version, String softDesc, boolean force) {
	}

	public abstract void onReceivedMessage(Context context, ECMessage msg);

	public abstract void onCallArrived(Context context, Intent incomingCallIntent);

	public abstract void onReceiveGroupNoticeMessage(Context context, ECGroupNoticeMessage message);

	public abstract void onNotificationClicked(Context context, int notifyType, String sender);

	public abstract void onReceiveMessageNotify(Context context, ECMessageNotify msgNotify);
}
