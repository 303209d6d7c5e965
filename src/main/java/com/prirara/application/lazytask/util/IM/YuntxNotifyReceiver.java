/*
 * Turns IM SDK broadcast callbacks into Intents for the nested NotifyService, tagging each with an
 * event code and, for messages, a sub-type, then starts the service with it. NotifyService reads
 * those codes in onStartCommand and starts IM initialisation through IMInitHelper when the SDK is
 * not yet initialised. It passes incoming chat messages on to IMChatReceiveListener. Group notices
 * and message notifies are only logged, and calls are dropped. A notification click shows a short
 * toast and nothing more.
 */
package com.prirara.application.lazytask.util.IM;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.prirara.application.lazytask.util.MyLog;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.booter.ECNotifyReceiver;
import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

/**
 * notification 通知broadcast
 */
public class YuntxNotifyReceiver extends ECNotifyReceiver
{
    /**
     * Values stored under SERVICE_OPT_CODE; 0 is never used because the service reads a missing
     * code as 0 and rejects it.
     */
    public static final int EVENT_TYPE_CALL = 1;
    public static final int EVENT_TYPE_MESSAGE = 2;

    public static final String SERVICE_OPT_CODE = "service_opt_code";
    public static final String MESSAGE_SUB_TYPE = "message_type";

    /**
     * Values stored under MESSAGE_SUB_TYPE and matched in dispatchOnReceiveMessage.
     */
    private static final int OPTION_SUB_MESSAGE = 17;

    private static final int OPTION_SUB_GROUP = 19;
    private static final int OPTION_SUB_MESSAGE_NOTIFY = 20 ;

    public YuntxNotifyReceiver() {
        super();
    }

    @Override
    public void onBind(Context context)
    {
        super.onBind(context);
        MyLog.v("YuntxNotifyReceiver onBind");
    }

    /**
     * Explicit Intent to NotifyService carrying the event code; buildMessageServiceAction adds the
     * sub-type on top of it.
     */
    public Intent buildServiceAction(int type)
    {
        Intent intent = new Intent(getContext(), NotifyService.class);
        intent.putExtra(SERVICE_OPT_CODE, type);
        return intent;
    }

    public Intent buildMessageServiceAction(int subType)
    {
        Intent intent = buildServiceAction(EVENT_TYPE_MESSAGE);
        intent.putExtra(MESSAGE_SUB_TYPE, subType);
        return intent;
    }

    @Override
    public void onReceivedMessage(Context context, ECMessage msg)
    {
        // The message goes in as a Parcelable under sdk_im_message, the key the service reads back
        // for OPTION_SUB_MESSAGE.
        Intent intent = buildMessageServiceAction(OPTION_SUB_MESSAGE);
        intent.putExtra("sdk_im_message", msg);
        context.startService(intent);
        MyLog.e("msg==  "+" id=="+msg.getId()+
                "  from==="+msg.getForm()+
                "   data=="+msg.getUserData());
    }

    @Override
    public void onCallArrived(Context context, Intent incomingCallIntent) {
        // All extras of the incoming call Intent are copied over, but the service's switch has no
        // EVENT_TYPE_CALL case, so a call goes no further than the service.
        Intent intent = buildServiceAction(EVENT_TYPE_CALL);
        intent.putExtras(incomingCallIntent);
        context.startService(intent);
    }


    @Override
    public void onReceiveGroupNoticeMessage(Context context, ECGroupNoticeMessage message) {
        Intent intent = buildMessageServiceAction(OPTION_SUB_GROUP);
        intent.putExtra("sdk_im_message", message);
        context.startService(intent);
    }

    @Override
    public void onNotificationClicked(Context context,
                                         int notifyType, String sender) {
        MyLog.d("onNotificationClicked notifyType "+notifyType
                +" ,sender "+sender);
        Toast.makeText(context, "click  notificatoin", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onReceiveMessageNotify(Context context, ECMessageNotify msgNotifyMessage) {
        Intent intent = buildMessageServiceAction(OPTION_SUB_MESSAGE_NOTIFY);
        intent.putExtra("sdk_im_message", msgNotifyMessage);
        context.startService(intent);
    }

    @Override
    public void onSoftVersion(Context context, String version, String softDesc,
                                 boolean force) {
        super.onSoftVersion(context, version, softDesc, force);
    }

    //    通过服务通信得到数据信息，单开一个服务
    public static class NotifyService extends Service
    {

        public static final String TAG = "ECSDK_Demo.NotifyService";

        @Override
        public IBinder onBind(Intent intent)
        {
            MyLog.e("NotifyService onBind");
            return null;
        }
        /**
         * A null Intent or a zero opcode ends handling early. init only starts initialisation, and
         * dispatch goes on at once without waiting for login.
         */
        private void receiveImp(Intent receiveIntent) {
            if (receiveIntent == null) {
                MyLog.e( "receiveImp receiveIntent == null" );
                return;
            }
            MyLog.i( "intent:action " + receiveIntent.getAction() );
            int optCode = receiveIntent.getIntExtra(SERVICE_OPT_CODE, 0);
            if (optCode == 0) {
                MyLog.e("receiveImp invalid opcode.");
                return;
            }
            if(!IMInitHelper.isInitialized()){
                IMInitHelper.init(this);
            }
            switch (optCode) {
                case EVENT_TYPE_MESSAGE:
                    dispatchOnReceiveMessage(receiveIntent);
                    break;

                default:
                    break;
            }
        }
        @Override
        public void onStart(Intent intent, int startId) {
            super.onStart(intent, startId);

            // onStartCommand has already handed the intent to receiveImp
            MyLog.out( "NOTIFICATION SERVERS ONSTART" );
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            MyLog.out( "NOTIFICATION SERVERS ONDESTROY" );
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            MyLog.v(String.format("onStartCommand flags :%d startId :%d intent %s" , flags , startId , intent));

            // Each start request is handled here on the main thread; the super call then runs
            // onStart and returns the default restart mode.
            receiveImp( intent );
            return super.onStartCommand(intent, flags, startId);
        }

        /**
         * Dispatch message .
         */
        private void dispatchOnReceiveMessage(Intent messageIntent) {
            if (messageIntent == null) {
                MyLog.e( "dispatch receive message fail." );
                return;
            }

            // -1 marks a missing sub-type, and such Intents are ignored.
            int subType = messageIntent.getIntExtra(MESSAGE_SUB_TYPE, -1);
            if (subType != -1) {
                switch (subType) {

                    case OPTION_SUB_GROUP:
                        MyLog.w("OPTION_SUB_GROUP");
                        break;

                    case OPTION_SUB_MESSAGE:
                        // Only this sub-type is acted on; ecMessage is null when the extra is
                        // absent and is passed on as it is.
                        ECMessage ecMessage = messageIntent.getParcelableExtra("sdk_im_message");
//                  处理从YuntxNotifyReceiver接收的消息
                        IMChatReceiveListener.getInstance().OnReceivedMessage(ecMessage);
                        break;

                    case  OPTION_SUB_MESSAGE_NOTIFY:
                        MyLog.w("OPTION_SUB_MESSAGE_NOTIFY");

                        break;

                    default:
                        break;
                }
            }
        }

    }
}
