// Stand-in for the IM SDK (com.yuntongxun.ecsdk): receiver of incoming messages; the stand-in calls only OnReceivedMessage.
package com.yuntongxun.ecsdk;

import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

import java.util.List;

public interface OnChatReceiveListener {
	int onGetOfflineMessage();

	void onOfflineMessageCount(int count);

	/**
	 * Called on the main thread, once for each message sent to the logged-in user.
	 */
	void OnReceivedMessage(ECMessage msg);

	void OnReceiveGroupNoticeMessage(ECGroupNoticeMessage groupMsg);

	void onReceiveOfflineMessage(List<ECMessage> msgs);

	void onReceiveOfflineMessageCompletion();

	void onReceiveMessageNotify(ECMessageNotify msgNotify);

	void onServicePersonVersion(int version);

	void onSoftVersion(String url, int mode);

	void onReceiveDeskMessage(ECMessage deskMsg);
}
