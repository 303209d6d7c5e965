/*
 * Builds IM messages and sends them through the SDK's chat manager. sendText sends plain text to
 * one receiver and closes a progress dialog when the send finishes. send sends a voice file tagged
 * with sender and task details in its user data. Both catch any exception thrown while building or
 * sending, so a failure never reaches the caller.
 */
package com.prirara.application.lazytask.util.IM;

import android.app.ProgressDialog;

import com.prirara.application.lazytask.base.MyAPPManager;
import com.prirara.application.lazytask.util.MyLog;
import com.prirara.application.lazytask.util.SPUtils;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;

import java.io.File;

public class IMMessageHelper {
    /**
     * 发送文字消息
     */
    public static void sendText(final String recieve, String text, final ProgressDialog progressDialog) {
        // The dialog is closed in two places: in the send callback once a message comes back, and
        // in the catch when building or sending throws, for example when a null text fails at
        // toString.
        try {
            //创建一个文字消息体，并添加到消息对象中
            ECMessage msg = ECMessage.createECMessage(ECMessage.Type.TXT);
            msg.setTo(recieve);
            // 创建一个文字消息体
            ECTextMessageBody msgBody = new ECTextMessageBody(text
                    .toString());
            // 将消息体放入到消息对象中
            msg.setBody(msgBody);
            ECChatManager manager = ECDevice.getECChatManager();
            ECChatManager.OnSendMessageListener listener = new ECChatManager.OnSendMessageListener() {
                @Override
                public void onSendMessageComplete(ECError error, ECMessage message) {
                    // The dialog closes on any completion that carries a message, whatever the
                    // error object reports; the error is only logged here.
                    if (message != null) {
                        MyLog.v("onSendMessageComplete  error ====" + error.errorMsg);
                        MyLog.v("onSendMessageComplete  message ====" + message.getTo());
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }

                @Override
                public void onProgress(String msgId, int totalByte, int progressByte) {

                }
            };
            manager.sendMessage(msg, listener);
        } catch (Exception e) {
            MyLog.e("send message fail , e=" + e.getMessage());
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    } // 点击发送文字消息到某人


    /**
     * 发送语音消息
     */
    public static void send(String time, String taskId, String toID, String fileURL, ECChatManager.OnSendMessageListener onSendMessageListener) {
        // The caller's listener receives the send result; if anything throws before sendMessage,
        // the exception is only printed and the listener is never called.
        try {
            // 创建语音消息体
            ECMessage message = ECMessage.createECMessage(ECMessage.Type.VOICE);
            String name = SPUtils.getString(MyAPPManager.getContext(),"USER_DATA","my_nickname");
            // The sender comes from IMInitHelper.USER_ID, the user of the last IM login.
            message.setForm(IMInitHelper.USER_ID);
            message.setMsgTime(System.currentTimeMillis());
            message.setTo(toID);
            message.setDirection(ECMessage.Direction.SEND);
            // Fields are separated by ';' in this order: nickname;senderId;toId;taskId;time, for
            // example "Ann;u1;u2;42;15". A ';' in the nickname is sent as '；' so the fields keep
            // their positions.
            message.setUserData(name.replace(";", "；") + ";" + IMInitHelper.USER_ID + ";" + toID + ";" + taskId + ";" + time);
            // new File treats fileURL as a local file path, and that file becomes the voice body.
            ECVoiceMessageBody messageBody = new ECVoiceMessageBody(new File(fileURL), 0);
            message.setBody(messageBody);
            ECChatManager manager = ECDevice.getECChatManager();
            //发送消息，该消息的状态回调通知在ECChatManager.OnSendMessageListener.onSendMessageComplet接口中。
            manager.sendMessage(message, onSendMessageListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
