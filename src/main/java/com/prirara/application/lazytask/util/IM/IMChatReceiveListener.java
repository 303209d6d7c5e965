/*
 * Handles instant-messaging SDK callbacks and acts only on voice messages, whether they arrive
 * online or in an offline batch. Each voice message goes to chattingHandle, which splits the
 * sender's userData, builds a file path under the sound cache for that task and downloads the
 * audio. When progress reaches 100 it inserts a row into the local database. It then either shows
 * a notification or broadcasts the new entry to the open chat screen; checkNeedNotification makes
 * that choice by comparing the message session with the chat id saved in shared preferences.
 */
package com.prirara.application.lazytask.util.IM;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.prirara.application.lazytask.base.MyAPPManager;
import com.prirara.application.lazytask.bean.ChattingDataBaseBean;
import com.prirara.application.lazytask.util.FileUtils;
import com.prirara.application.lazytask.util.MyLog;
import com.prirara.application.lazytask.util.SPUtils;
import com.prirara.application.lazytask.util.database.DatabaseHelper;
import com.prirara.application.lazytask.util.download.DownListener;
import com.prirara.application.lazytask.util.download.SingleDownloadUtil;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.OnChatReceiveListener;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class IMChatReceiveListener implements OnChatReceiveListener {
	
	/**
	 * 每次调用都返回一个新的监听实例
	 */
	public static IMChatReceiveListener getInstance() {
		// Each call creates a new object, so callers never share one listener instance.
		return new IMChatReceiveListener();
	}

	@Override
	public int onGetOfflineMessage() {
		return -1;
	}

	@Override
	public void onOfflineMessageCount(int count) {
		MyLog.w("onOfflineMessageCount ===" + count);
	}

	/**
	 * @brief 收到在线消息事件
	 * @param msg 消息对象
	 */
	 @Override
	 public void OnReceivedMessage(ECMessage msg) {
		 MyLog.v("IM OnReceivedMessage");
		 if(msg == null) {
			 return;
		 }
		 // The type picks the body class to cast to; only VOICE goes on to be downloaded and
		 // stored.
		 ECMessage.Type msgType = msg.getType();
		 // 这里只对语音消息做下载处理，其他消息只读取地址后丢弃
		 if (msgType == ECMessage.Type.TXT) {
			 ECTextMessageBody msgBody = (ECTextMessageBody) msg.getBody();
			 return;
		 }
		 String remoteUrl = null;
		 String thumbImgFile = null;
		 if (msgType == ECMessage.Type.FILE) {
			 ECFileMessageBody fileBody = (ECFileMessageBody) msg.getBody();
			 remoteUrl = fileBody.getRemoteUrl();
		 } else if (msgType == ECMessage.Type.IMAGE) {
			 ECImageMessageBody imgBody = (ECImageMessageBody) msg.getBody();
			 thumbImgFile = imgBody.getThumbnailFileUrl();
			 remoteUrl = imgBody.getRemoteUrl();
		 } else if (msgType == ECMessage.Type.VOICE) {
			 ECVoiceMessageBody voiceBody = (ECVoiceMessageBody) msg.getBody();
			 remoteUrl = voiceBody.getRemoteUrl();
			 
			 //语音消息需要手动下载
			 chattingHandle(msg);
			 
		 } else {
				Log.e("ECSDK_Demo", "Can't handle msgType=" + msgType.name() + " , then ignore.");
		}
		
		if (!TextUtils.isEmpty(remoteUrl)) {
			  TextUtils.isEmpty(thumbImgFile);
		 }
	 }

	 /**
	  * @brief 群组-通知消息监听
	  */
	@Override
	 public void OnReceiveGroupNoticeMessage(ECGroupNoticeMessage groupMsg) {
	 }


	/**
	 * @brief IM SDK拉取到离线消息后，将消息传递给客户端的接口
	 * 只处理其中的语音消息
	 * @param msgs 消息列表
	 */
	 @Override
	 public void onReceiveOfflineMessage(List<ECMessage> msgs) {
		 MyLog.e("onReceiveOfflineMessage");
		 if(msgs == null) {
			 return;
		 }
		 Iterator<ECMessage> iterator = msgs.iterator();
		 // Non-voice messages in the offline batch are skipped without logging.
		 while (iterator.hasNext()) {
			ECMessage offlineMsg = iterator.next();
			ECMessage.Type msgType = offlineMsg.getType();
			if (msgType == ECMessage.Type.VOICE) {
				ECVoiceMessageBody voiceBody = (ECVoiceMessageBody) offlineMsg.getBody();
				chattingHandle(offlineMsg);
			}
		}
	 }

	 /**
	  * @brief SDK离线消息拉取完成事件
	  */
	 @Override
	 public void onReceiveOfflineMessageCompletion() {
	 }

	 /**
	  * @brief 接收到从PC、WEB等其他终端发送的消息通知
	  * @param msgNotify 消息通知对象
	  */
	 @Override
	 public void onReceiveMessageNotify(ECMessageNotify msgNotify) {
	 }
	 

	 /**
	  * @brief 用于展示多终端消息状态的同步数据
	  */
	 @Override
	 public void onServicePersonVersion(int version) {
	 }
	 /**
	  * 软件升级事件
	  */
	 @Override
	 public void onSoftVersion(String url, int mode) {		
	 }

	 /**
	  * @brief 接收到收离线坐席消息事件
	  */
	 @Override
	 public void onReceiveDeskMessage(ECMessage deskMsg) {
	 
		
	 }
	 
	 private static void showNotification(ECMessage msg , ChattingDataBaseBean bean) {
		 // True when the message's session is not the chat currently open, so the user is told
		 // through the notification bar.
		 if(checkNeedNotification(msg.getSessionId())) {
			ECNotificationManager.getInstance().forceCancelNotification();
			String userData = msg.getUserData();
			// split always returns at least one element, so data[0] (the first ;-separated field)
			// exists.
			String[] data = userData.split(";");
			ECNotificationManager.getInstance().showCustomNewMessageNotification(MyAPPManager.getContext(), userData, data[0], msg.getSessionId(), msg.getType().ordinal());
			return ;
		 } else {
			 // With the chat open, the bean goes out in a broadcast with action UPDATE_CHATTING in
			 // place of a notification.
			 Intent intent = new Intent("UPDATE_CHATTING") ;
			 intent.putExtra("bean", bean) ;
			 MyAPPManager.getContext().sendBroadcast(intent) ;
		 }
	 }
	 
	 
	 public static boolean checkNeedNotification(String recipients) {
		// Reads the id of the chat currently shown, stored under key chatting_other_id in the
		// "chatting" preferences.
		String current_chatting_Id = SPUtils.getString(MyAPPManager.getContext(), "chatting", "chatting_other_id") ;
		// A null session id always counts as needing a notification.
		if(recipients == null || !recipients.equals(current_chatting_Id)) {
			return true ;
		} else {
			return false ;
		}
	}
	 
	 
	 private void chattingHandle(final ECMessage msg) {
		ECVoiceMessageBody voiceBody = (ECVoiceMessageBody) msg.getBody();
		final String remoteUrl = voiceBody.getRemoteUrl();
		MyLog.e("from ===" + msg.getForm()) ;
		MyLog.e("sessionID===" + msg.getSessionId()) ;
		MyLog.e("userdata===" + msg.getUserData());
		MyLog.e("voice url=====" + remoteUrl) ;
		/**
		 * 语音保存规则
		 * 本地语音文件全部存放sound路径下的任务目录
		 * userData 以 ; 分隔: 第2项我的ID, 第3项对方ID, 第4项任务ID, 第5项时间长度
		 */
		String userData = msg.getUserData();
		// A null userData becomes an empty array, which the length check below then rejects.
		String[] datas = userData == null ? new String[0] : userData.split(";");
		// Fewer than five fields drops the message before any download. For "a;3;7;42;5", myId is
		// 3, toId 7, taskId 42 and timeCount 5.
		if(datas.length < 5) {
			return ;
		}
		final String myId = datas[1] ;
		final String toId = datas[2] ;
		final String taskId = datas[3] ;
		final String timeCount = datas[4] ;
		
		MyLog.e("myId==" + myId) ;
		MyLog.e("toId ==" + toId) ;
		MyLog.e("taskId===" + taskId) ;
		MyLog.e("timeCount===" + timeCount) ;
		
		// With toId 7, myId 3 and taskId 42, this gives "7_3_42".
		final String chattingId = toId + "_" + myId + "_" + taskId ;
		String targetFileDir = FileUtils.SOUND_CACHE + taskId + "/";
		// The file name is the sender id plus the current milliseconds, so repeated voices from
		// one sender don't overwrite each other.
		final String targetFile = targetFileDir + msg.getForm() + System.currentTimeMillis() + ".mp3" ;
		// taskId and the sender come from message content. A taskId such as "../x" resolves
		// outside SOUND_CACHE, so the method stops before creating any directory.
		if(!isInsideDir(FileUtils.SOUND_CACHE, targetFile)) {
			MyLog.e("voice path outside sound cache: " + targetFile) ;
			return ;
		}
		
		// The task directory must exist before the downloader writes the file into it.
		final File file = new File(targetFileDir) ;
		if(!file.exists()) {
			file.mkdirs() ;
		}
		
		MyLog.w("targetFile ==" + targetFile) ;
		SingleDownloadUtil downloadUtil = new SingleDownloadUtil(remoteUrl, targetFile, new DownListener() {
			
			@Override
			public void onStartDownLoad() {}
			
			@Override
			public void onDownloadCompleted(String filePath) {
			}
			
			@Override
			public void onCompleteRateChanged(int rate) {
				// All follow-up work is tied to progress reaching 100; the completion callback
				// above is empty.
				if(rate == 100) {
					//插入数据库
					DatabaseHelper helper = new DatabaseHelper(MyAPPManager.getContext()) ;
					long rowId = helper.insert(chattingId , taskId, myId, timeCount, targetFile);
					
					MyLog.e("database === " + rowId);
					//显示通知
					ChattingDataBaseBean bean = new ChattingDataBaseBean() ;
					bean.setFileUrl(targetFile);
					bean.setTaskId(taskId);
					// The bean carries the time the download finished, not the time the message
					// was sent.
					bean.setTime(System.currentTimeMillis());
					bean.setTimeCount(timeCount);
					bean.setUserId(myId) ;
					
					showNotification(msg, bean);
				}
			}
		}) ;
		downloadUtil.download() ;
	 }
	 
	 /**
	  * Compares canonical paths so that ".." segments and links are resolved. Appending the
	  * separator keeps a sibling such as "sound2" from passing as inside "sound", and the base
	  * directory itself does not count as inside. Any IOException counts as outside.
	  */
	 private static boolean isInsideDir(String baseDir, String path) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	 }

}
