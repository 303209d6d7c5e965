/*
 * Tests voice chat between a task's owner and a hand-raiser against a server started before each
 * test, with audio faked. The first test has the owner record voices under four outcomes: too
 * short, cancelled, sent and failing. It then switches to the helper and checks the stored copy,
 * the notification, opening the chat from it, a live arrival while open and the reply's routing.
 * The second test feeds the IM receiver three voices directly and checks that only the one with
 * complete user data is stored. The helpers read the local chat database, build list bubbles and
 * capture the player a tap starts.
 */
package com.prirara.application.lazytask;

import static com.prirara.application.lazytask.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prirara.application.lazytask.bean.ChattingDataBaseBean;
import com.prirara.application.lazytask.ui.ChatActivity;
import com.prirara.application.lazytask.ui.MoreActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirara.application.lazytask.util.IM.YuntxNotifyReceiver;
import com.prirara.application.lazytask.util.database.DatabaseHelper;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	@Before
	public void setUp() {
		startServer();
		fakeAudio();
	}

	@After
	public void tearDown() {
		finish();
	}

	private static List<ChattingDataBaseBean> rows(String me, String other, String task) {
		DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
		// Rows are keyed "me_other_task", so the sender's copy sits under owner_helper_task and
		// the receiver's under helper_owner_task.
		List<ChattingDataBaseBean> rows = db.GetChattingList(me + "_" + other + "_" + task);
		db.Close();
		return rows;
	}

	private static View bubble(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** Taps a bubble's voice and returns the clip the player started. */
	private static DataSource play(ListView list, int position, int messageId) {
		// A one-element array lets the lambda hand back the shadow. The listener is set before the
		// click, so it captures the player that the click creates.
		ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = shadow);
		bubble(list, position).findViewById(messageId).performClick();
		idle(100);
		assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
		return player[0].getDataSource();
	}

	@Test
	public void voiceChatReachesTheOtherUser() throws Exception {
		String ownerPhone = newPhone(), helperPhone = newPhone();
		String owner = register(ownerPhone, "pw1234"), helper = register(helperPhone, "pw1234");
		String task = publish(owner, "帮我取快递", 5, "2", 0, 0);
		handUp(helper, task, owner, null);
		// The owner's uploaded photo is kept for the avatar check in the helper's chat.
		String photo = upload("/app/usercenter/updateUserPhotoVip", "photo", "me.png", "token", owner).getString("object");
		login(ownerPhone, "pw1234");
		// his nickname holds the ';' that separates a voice's fields
		RuntimeEnvironment.getApplication().getSharedPreferences("USER_DATA", Context.MODE_PRIVATE).edit()
				.putString("my_nickname", "Ann;B").commit();

		// the owner opens the hand-up's chat (on a phone with a proximity sensor): peer name, task voice; a short
		// or cancelled press sends nothing, a long one a voice
		ActivityController<ChatActivity> ownerChat = Robolectric.buildActivity(ChatActivity.class, new Intent()
				.putExtra("userId", Integer.parseInt(helper)).putExtra("userName", "").putExtra("taskId", Integer.parseInt(task)));
		SensorManager sensors = (SensorManager) ownerChat.get().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
		ChatActivity chat = ownerChat.setup().get();
		idleUntil("peer", () -> text(chat, R.id.chatting_title).equals("与" + helperPhone + "私聊中"));
		idleUntil("task voice path", () -> ReflectionHelpers.getField(chat, "soundUrl") != null);
		// The capture listener is set before the tap so it sees the player the tap creates; the
		// expected path is fetched from the server.
		ShadowMediaPlayer[] taskVoice = new ShadowMediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((p, shadow) -> taskVoice[0] = shadow);
		click(chat, R.id.chat_task_sound_rela);
		String voice = new JSONObject(post("/app/task/findTaskFile", "taskId", task)).getJSONObject("object").getString("taskFilePath");
		assertEquals(DataSource.toDataSource(voice), taskVoice[0].getDataSource());
		ListView list = chat.findViewById(R.id.chatting_list);
		// A one-second hold is rejected with the too-short toast and adds no bubble.
		hold(chat.findViewById(R.id.btn_mediarecord), 1000);
		assertEquals("录音时间太短", toast());
		idleUntil("short press ends", () -> !chat.progressDialog.isShowing());
		View button = chat.findViewById(R.id.btn_mediarecord);
		// A cancelled press must show exactly one more toast. The wait that follows lets the
		// recorder become ready again, so the next hold is not ignored.
		long t = touch(button, MotionEvent.ACTION_DOWN, SystemClock.uptimeMillis());
		idle(500);
		int tips = ShadowToast.shownToastCount();
		touch(button, MotionEvent.ACTION_CANCEL, t + 500);
		assertEquals(tips + 1, ShadowToast.shownToastCount());
		idleUntil("cancelled press ends", () -> ReflectionHelpers.<Boolean>getField(chat, "canStartRecording")
				&& !chat.progressDialog.isShowing());
		// A three-second hold yields one bubble on the right (the left part gone), labelled "3'",
		// and one stored row with the owner's id and a non-empty file.
		hold(chat.findViewById(R.id.btn_mediarecord), 3000);
		idleUntil("sent", () -> list.getAdapter().getCount() == 1);
		assertEquals(View.GONE, bubble(list, 0).findViewById(R.id.chatting_item_left).getVisibility());
		assertEquals("3'", ((TextView) bubble(list, 0).findViewById(R.id.chatting_item_right_time_count)).getText().toString());
		List<ChattingDataBaseBean> sent = rows(owner, helper, task);
		assertEquals(1, sent.size());
		assertEquals(owner, sent.get(0).getUserId());
		assertTrue(new File(sent.get(0).getFileUrl()).length() > 0);
		assertEquals(DataSource.toDataSource(sent.get(0).getFileUrl()), play(list, 0, R.id.chatting_item_right_message));
		// with the IM out of reach a voice is neither shown nor kept as sent
		String server = System.getProperty("lazytask.server");
		// Port 1 on localhost is unreachable, so the send fails. The property is restored as soon
		// as the send ends so that later steps reach the real server again.
		System.setProperty("lazytask.server", "http://127.0.0.1:1");
		hold(chat.findViewById(R.id.btn_mediarecord), 3000);
		idleUntil("send ends", () -> !chat.progressDialog.isShowing());
		System.setProperty("lazytask.server", server);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, rows(owner, helper, task).size());
		assertEquals("网络连接失败，请稍后重试", toast());
		assertTrue(shadowOf(sensors).hasListener(chat));
		ownerChat.pause();
		assertFalse(shadowOf(sensors).hasListener(chat));
		ownerChat.stop().destroy();

		// log out, log in as the hand-raiser: the IM speaks for him, and the voice arrives as a notification
		MoreActivity more = open(MoreActivity.class);
		click(more, R.id.more_unlogin_imgb);
		dialogOk();
		idleUntil("logout", () -> userData("my_user_id").isEmpty());
		login(helperPhone, "pw1234");
		idleUntil("received", () -> rows(helper, owner, task).size() == 1);
		ChattingDataBaseBean got = rows(helper, owner, task).get(0);
		assertEquals(owner, got.getUserId());
		assertEquals("3", got.getTimeCount());
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		idleUntil("notification", () -> shadowOf(nm).size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("[语音]", shadowOf(n).getContentText().toString());
		// The ';' in the sender's nickname comes out as a full-width '；' in the notification
		// title.
		assertEquals("Ann；B", shadowOf(n).getContentTitle().toString());

		// the notification opens the chat with the sender: his bubble on the left, it plays the received voice
		nm.cancelAll();
		ImageLoader.getInstance().clearMemoryCache();
		// Opens the chat with the exact intent that the notification's PendingIntent carries.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		ActivityController<ChatActivity> helperChat = Robolectric.buildActivity(ChatActivity.class, open).setup();
		ListView list2 = helperChat.get().findViewById(R.id.chatting_list);
		idleUntil("peer", () -> text(helperChat.get(), R.id.chatting_title).equals("与" + ownerPhone + "私聊中"));
		assertEquals(1, list2.getAdapter().getCount());
		View left = bubble(list2, 0);
		assertEquals(View.GONE, left.findViewById(R.id.chatting_item_right).getVisibility());
		idleUntil("avatar", () -> DealTest.avatarLoaded(photo));
		assertEquals(DataSource.toDataSource(got.getFileUrl()), play(list2, 0, R.id.chatting_item_left_message));

		// the owner, on his own device, sends again while this chat is open: a new bubble, stored, no notification
		ECMessage msg = ECMessage.createECMessage(ECMessage.Type.VOICE);
		msg.setForm(owner);
		msg.setTo(helper);
		// User data fields are separated by ';'. For ";owner;helper;task;5", split gives ["",
		// owner, helper, task, "5"]: index 1 is the sender and the last field is the length in
		// seconds, shown as "5'".
		msg.setUserData(";" + owner + ";" + helper + ";" + task + ";5");
		msg.setBody(new ECVoiceMessageBody(new File(sent.get(0).getFileUrl()), 0));
		ECDevice.getECChatManager().sendMessage(msg, new ECChatManager.OnSendMessageListener() {
			public void onSendMessageComplete(ECError error, ECMessage message) {
			}

			public void onProgress(String msgId, int totalByte, int progressByte) {
			}
		});
		// With the chat open, the voice is added as a bubble and stored, but no notification is
		// posted.
		idleUntil("live bubble", () -> list2.getAdapter().getCount() == 2);
		assertEquals("5'", ((TextView) bubble(list2, 1).findViewById(R.id.chatting_item_left_time_count)).getText().toString());
		assertEquals(2, rows(helper, owner, task).size());
		assertEquals(0, shadowOf(nm).size());

		// his reply goes out under his own id
		hold(helperChat.get().findViewById(R.id.btn_mediarecord), 3000);
		idleUntil("reply", () -> list2.getAdapter().getCount() == 3);
		// Reads the owner's queue on the server; the reply must carry the helper as its "from" and
		// as the sender field of its user data.
		JSONObject queued = new JSONObject(post("/im/poll?user=" + owner)).getJSONArray("list").getJSONObject(0);
		assertEquals(helper, queued.getString("from"));
		assertEquals(helper, queued.getString("userData").split(";")[1]);
		helperChat.pause().stop().destroy();
	}

	@Test
	public void notifyServiceStoresEachVoiceOnceAndSkipsOneWithoutIds() throws Exception {
		String owner = register(newPhone(), "pw1234"), helper = register(newPhone(), "pw1234");
		String task = publish(owner, "帮我取快递", 5, "2", 0, 0);
		String voice = new JSONObject(post("/app/task/findTaskFile", "taskId", task)).getJSONObject("object").getString("taskFilePath");
		// the SDK's receiver hands each voice to the notify service: two without their ids, then a whole one
		YuntxNotifyReceiver receiver = new YuntxNotifyReceiver();
		receiver.onBind(RuntimeEnvironment.getApplication());
		// Each voice is passed to the receiver, and then the NotifyService it starts is built and
		// run by hand. The first two lack the sender, receiver and task fields that the third
		// carries, along with its length 4.
		for (String userData : new String[] { null, ";" + owner, ";" + owner + ";" + helper + ";" + task + ";4" }) {
			ECMessage msg = ECMessage.createECMessage(ECMessage.Type.VOICE);
			msg.setForm(owner);
			msg.setTo(helper);
			msg.setUserData(userData);
			ECVoiceMessageBody body = new ECVoiceMessageBody(null, 0);
			body.setRemoteUrl(voice);
			msg.setBody(body);
			receiver.onReceivedMessage(RuntimeEnvironment.getApplication(), msg);
			Robolectric.buildService(YuntxNotifyReceiver.NotifyService.class,
					shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
		}
		// After the first row appears, the extra second of idling gives any late duplicate time to
		// show up, so exactly one row proves the two incomplete voices were skipped.
		idleUntil("stored", () -> rows(helper, owner, task).size() > 0);
		idle(1000);
		assertEquals(1, rows(helper, owner, task).size());
	}
}
