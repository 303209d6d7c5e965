/*
 * Shows and cancels one status-bar notice for new chat messages, always under the same id, so a
 * newer message replaces the previous notice instead of adding another. Tapping it opens
 * ChatActivity with the sender id, task id and nickname, the ids taken from the
 * semicolon-separated user data of the message.
 */
package com.prirara.application.lazytask.util.IM;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.prirara.application.lazytask.R;
import com.prirara.application.lazytask.base.MyAPPManager;
import com.prirara.application.lazytask.ui.ChatActivity;
import com.yuntongxun.ecsdk.ECMessage;

/**
 * 新消息状态栏通知，点击进入与发送人就该任务的私聊
 */
public class ECNotificationManager {

	/** 新消息通知只保留一条 */
	public static final int NOTIFY_ID_NEW_MESSAGE = 0x1001;

	private static ECNotificationManager mInstance;

	public static ECNotificationManager getInstance() {
		if (mInstance == null) {
			mInstance = new ECNotificationManager();
		}
		return mInstance;
	}

	/**
	 * 取消已显示的新消息通知
	 */
	public void forceCancelNotification() {
		NotificationManager manager = (NotificationManager) MyAPPManager.getContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(NOTIFY_ID_NEW_MESSAGE);
	}

	/**
	 * 显示新消息通知
	 * @param userData 消息附带数据，以 ; 分隔: 昵称;发送人ID;接收人ID;任务ID;时长
	 * @param nick 发送人昵称
	 * @param sessionId 会话ID(发送人)
	 * @param msgType 消息类型 ECMessage.Type 的序号
	 */
	public void showCustomNewMessageNotification(Context context, String userData, String nick, String sessionId, int msgType) {
		// Field 1 is the sender id and field 3 the task id: "Li;12;34;56;8" gives userId 12 and
		// taskId 56; a non-numeric id throws NumberFormatException and fewer than four fields
		// throw ArrayIndexOutOfBoundsException.
		String[] data = userData.split(";");
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("userId", Integer.parseInt(data[1]));
		intent.putExtra("taskId", Integer.parseInt(data[3]));
		intent.putExtra("userName", nick);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with FLAG_UPDATE_CURRENT makes each call overwrite the extras of the one
		// pending intent, so a tap opens the chat of the latest sender.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Only voice messages get their own label; every other type shows the generic new-message
		// text.
		String content = msgType == ECMessage.Type.VOICE.ordinal() ? "[语音]" : "[新消息]";
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_logo_180)
				.setTicker(nick + ": " + content)
				.setContentTitle(nick)
				.setContentText(content)
				.setWhen(System.currentTimeMillis())
				.setDefaults(Notification.DEFAULT_ALL)
				.setAutoCancel(true)
				.setContentIntent(pendingIntent);
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(NOTIFY_ID_NEW_MESSAGE, builder.build());
	}
}
