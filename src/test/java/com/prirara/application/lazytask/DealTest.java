/*
 * Robolectric tests of the deal flow between a task's owner and the users who raised a hand on it:
 * choosing a helper, excluding a hand-up, both sides confirming completion, rating each other, the
 * ratings lists and another user's profile. Each test first builds its users, tasks and hand-ups
 * through TestSupport's server posts. It then logs in, opens screens with Intents and waits with
 * idleUntil for their loads. Finally it checks views, dialogs and toasts, and reads the server's
 * JSON through json() to confirm what the server stored. setUp starts the server before every test
 * and tearDown calls finish after it.
 */
package com.prirara.application.lazytask;

import static com.prirara.application.lazytask.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.prirara.application.lazytask.bean.TaskBean;
import com.prirara.application.lazytask.ui.ChatActivity;
import com.prirara.application.lazytask.ui.TAInformationActivity;
import com.prirara.application.lazytask.ui.TaskDetailActivity;
import com.prirara.application.lazytask.ui.TaskStateActivity;
import com.prirara.application.lazytask.util.internet.MyHttp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DealTest {

	@Before
	public void setUp() {
		startServer();
		fakeAudio();
	}

	@After
	public void tearDown() {
		finish();
	}

	/**
	 * Posts alternating key/value pairs to the path and parses the reply as one JSON object; a
	 * reply that is not a JSON object makes the JSONObject constructor throw.
	 */
	static JSONObject json(String path, String... kv) throws Exception {
		return new JSONObject(post(path, kv));
	}

	/** The task's row in the user's "my hand-ups" list. */
	private static JSONObject handUpRow(String user, String task) throws Exception {
		// Only page 1 of the user's hand-up list is read, so a task on a later page is not found
		// and the method returns null.
		JSONArray list = json("/app/usercenter/userraiseHandsVip", "userId", user, "curPage", "1").getJSONArray("list");
		for (int i = 0; i < list.length(); i++) {
			// taskId is compared as a string, so it must match the id string exactly as returned
			// by register or publish.
			if (list.getJSONObject(i).getString("taskId").equals(task)) {
				return list.getJSONObject(i);
			}
		}
		// Callers dereference the result directly, so a missing row ends the test with an
		// exception rather than a failed assertion.
		return null;
	}

	private static String messages(String user) throws Exception {
		// The list is returned serialized, so callers can test it with contains() for a phrase or
		// with equals("[]") for no messages.
		return json("/app/usercenter/myInfomationVip", "token", user).getJSONArray("list").toString();
	}

	private static float rating(Activity a, int id) {
		return ((RatingBar) a.findViewById(id)).getRating();
	}

	/** The chat with a hand-raiser, opened as the hand-up list's chat button does. */
	private static ChatActivity chat(String user, String task) throws Exception {
		// The user and task ids travel as int extras, as the javadoc describes, so both strings
		// must parse as integers.
		ChatActivity chat = open(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
				.putExtra("userId", Integer.parseInt(user)).putExtra("taskId", Integer.parseInt(task)));
		// The chat's progressDialog is read directly, and closing it marks the end of the chat's
		// load; the field must be set by the time open returns.
		idleUntil("chat", () -> !chat.progressDialog.isShowing());
		return chat;
	}

	/** Whether a screen has loaded the image at a user's photo path. */
	static boolean avatarLoaded(String photo) {
		// The image is cached under the server address, a "/" and the photo path (for example
		// "upload/a.png"). A non-empty key list means some screen loaded it into the shared memory
		// cache.
		return !MemoryCacheUtils.findCacheKeysForImageUri(MyHttp.SERVERS_ADD + "/" + photo, ImageLoader.getInstance().getMemoryCache()).isEmpty();
	}

	@Test
	public void chooseTheHelper() throws Exception {
		// register returns the new user's id, and the phones are kept because the screens show a
		// new user's phone as his name.
		String ownerPhone = newPhone(), owner = register(ownerPhone, "pw1234"), loser = register(newPhone(), "pw1234");
		String winnerPhone = newPhone(), winner = register(winnerPhone, "pw1234");
		// The reward of 5 is what later shows as the task's money.
		String task = publish(owner, "帮我搬家", 5, "2", 0, 0);
		// A null last argument raises a hand without choosing a helper; taken() passes the helper
		// here so that he is accepted.
		handUp(winner, task, owner, null);
		handUp(loser, task, owner, null);
		login(ownerPhone, "pw1234");

		// the owner's task detail lists the hand-ups; the winner's chat button opens the chat
		Activity detail = open(TaskDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), TaskDetailActivity.class)
				.putExtra("taskID", Integer.parseInt(task)).putExtra("isMineTask", true));
		ListView hands = detail.findViewById(R.id.task_comment_my_angle_list);
		// The adapter is set only once the hand-ups arrive, so its null check comes before the
		// count of two.
		idleUntil("hand-ups", () -> hands.getAdapter() != null && hands.getAdapter().getCount() == 2);
		// Row 0 is the winner, who raised his hand first.
		View row = hands.getAdapter().getView(0, null, hands);
		assertEquals(winnerPhone, text(row, R.id.name));
		row.findViewById(R.id.dialog_btn).performClick();
		Activity chat = next(detail);
		// The title naming the winner shows the chat has loaded with him as peer.
		idleUntil("peer", () -> text(chat, R.id.chatting_title).equals("与" + winnerPhone + "私聊中"));

		click(chat, R.id.choose_btn);
		assertEquals("选定" + winnerPhone + "为任务接受人？", dialogText());
		dialogOk();
		// String.valueOf keeps the check from throwing while no dialog is showing yet.
		idleUntil("chosen", () -> String.valueOf(dialogText()).startsWith("您已选定"));
		dialogOk();
		// A successful choice closes both the detail and the chat and starts the task state screen
		// from the chat.
		assertTrue(detail.isFinishing());
		assertTrue(chat.isFinishing());
		Activity state = next(chat);
		assertTrue(state instanceof TaskStateActivity);
		idleUntil("state", () -> text(state, R.id.person_accept_name).equals(winnerPhone));

		// On the server, only the chosen user's row has taskUserStatus 1 and task state 2, and
		// only he gets a message.
		JSONObject won = handUpRow(winner, task), lost = handUpRow(loser, task);
		assertEquals(2, won.getInt("taskState"));
		assertEquals(1, won.getInt("taskUserStatus"));
		assertEquals(0, lost.getInt("taskUserStatus"));
		assertTrue(messages(winner).contains("选定了你"));
		assertEquals("[]", messages(loser));

		// the task has its helper now: choosing another is refused
		Activity again = chat(loser, task);
		click(again, R.id.choose_btn);
		dialogOk();
		idleUntil("refused", () -> "只能在自己未选定接受人的任务中选择".equals(toast()));
		assertFalse(again.isFinishing());
	}

	@Test
	public void excludeAHandUp() throws Exception {
		String ownerPhone = newPhone(), owner = register(ownerPhone, "pw1234");
		String keep = register(newPhone(), "pw1234"), drop = register(newPhone(), "pw1234");
		String task = publish(owner, "帮我遛狗", 5, "2", 0, 0);
		handUp(keep, task, owner, null);
		handUp(drop, task, owner, null);
		login(ownerPhone, "pw1234");

		Activity chat = chat(drop, task);
		click(chat, R.id.exclude_btn);
		assertEquals("不符合任务要求？", dialogText());
		dialogOk();
		// On success the chat closes itself, then shows the toast.
		idleUntil("excluded", chat::isFinishing);
		assertEquals("操作成功!", toast());
		// Hand-ups are listed by task id; userId comes back as an int, hence the + "" before
		// comparing with the id string.
		JSONArray left = json("/app/task/userCollectionTaskList", "taskID", task).getJSONArray("list");
		assertEquals(1, left.length());
		assertEquals(keep, left.getJSONObject(0).getInt("userId") + "");
		assertTrue(messages(drop).contains("移出举手列表"));
		assertEquals("[]", messages(keep));

		// the excluded user has no hand up any more: a second exclude is refused and the chat stays
		Activity again = chat(drop, task);
		click(again, R.id.exclude_btn);
		dialogOk();
		idleUntil("refused", () -> "该用户没有举手".equals(toast()));
		assertFalse(again.isFinishing());
	}

	/** A task of owner that helper took: the owner pays after, so he gets S币 first. */
	private static String taken(String owner, String helper, String title) throws Exception {
		// Publishing reserves the reward from the owner's coins, so he is funded first: with 10
		// funded and a 5 reward he keeps 5, as confirmDone checks.
		fund(owner, 10);
		String task = publish(owner, title, 5, "2", 0, 0);
		handUp(helper, task, owner, helper);
		return task;
	}

	private static void confirm(String user, String task) throws Exception {
		// One side's confirmation; the task reaches state 3 only once both sides have confirmed,
		// as confirmDone shows with state 2 after the first and 3 after the second.
		post("/app/transaction/accepttaskcompleteVip", "token", user, "taskId", task);
	}

	private static void rate(String user, String task, String text) throws Exception {
		// The fixed stars are speed 4, attitude 5 and payment 3, which someonesProfile reads back
		// from the rated user's profile.
		post("/app/transaction/userCommentVip", "token", user, "taskId", task, "evaluationTaskId", task,
				"evaluationSpeedStar", "4.0", "evaluationAttitudeStar", "5.0", "evaluationPaymentStar", "3.0", "evaluationCount", text);
	}

	/** The task state screen as the publisher's (mine) or the helper's task list opens it. */
	private static Activity state(String task, boolean mine) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskStateActivity.class).putExtra("taskID", Integer.parseInt(task));
		// Only the publisher's view carries isMineTask, and it carries it as true.
		return open(TaskStateActivity.class, mine ? intent.putExtra("isMineTask", true) : intent);
	}

	/** The face images shown in a text view. */
	private static int faces(View v, int id) {
		Spanned text = (Spanned) ((TextView) v.findViewById(id)).getText();
		// Counts the ImageSpans over the whole text; the cast needs the view to hold a Spanned,
		// which plain text is not.
		return text.getSpans(0, text.length(), ImageSpan.class).length;
	}

	@Test
	public void confirmDone() throws Exception {
		String ownerPhone = newPhone(), owner = register(ownerPhone, "pw1234");
		String helperPhone = newPhone(), helper = register(helperPhone, "pw1234");
		String task = taken(owner, helper, "帮我修电脑");
		login(ownerPhone, "pw1234");

		Activity mine = state(task, true);
		idleUntil("order", () -> text(mine, R.id.person_accept_name).equals(helperPhone) && text(mine, R.id.txt_task).equals("帮我修电脑"));
		assertEquals("5", text(mine, R.id.txt_money));
		// Before any confirmation the owner sees that the other side has not yet confirmed.
		assertEquals("对方还未确认", text(mine, R.id.txt_task_state));
		click(mine, R.id.task_state_done);
		idleUntil("done", () -> "确定成功,请评价".equals(toast()));
		// After his own confirmation the owner's done button stops responding and the rating area
		// shows, while the task stays at state 2.
		assertFalse(mine.findViewById(R.id.task_state_done).isClickable());
		assertEquals(View.VISIBLE, mine.findViewById(R.id.task_state_eva_linear).getVisibility());
		assertEquals(2, handUpRow(helper, task).getInt("taskState"));

		login(helperPhone, "pw1234");
		Activity his = state(task, false);
		idleUntil("order", () -> text(his, R.id.person_post_name).equals(ownerPhone) && text(his, R.id.txt_task).length() > 0);
		assertEquals("对方已确认", text(his, R.id.txt_task_state));
		click(his, R.id.task_state_done);
		idleUntil("done", () -> "确定成功,请评价".equals(toast()));
		// The second confirmation completes the task: the helper gets the reward of 5, recorded as
		// change type 3, with the amount returned as a string.
		assertEquals(3, handUpRow(helper, task).getInt("taskState"));
		assertEquals(5, balance(helper));
		JSONObject record = json("/app/usercenter/getUserCaptionChangeRecordVip", "token", helper).getJSONArray("object").getJSONObject(0);
		assertEquals(3, record.getInt("fundchangeType"));
		assertEquals("5", record.getString("fundchangeAmount"));
		// The owner keeps 10 funded minus the 5 reward.
		assertEquals(5, balance(owner));
	}

	@Test
	public void rateTheOtherSide() throws Exception {
		String ownerPhone = newPhone(), owner = register(ownerPhone, "pw1234");
		String helperPhone = newPhone(), helper = register(helperPhone, "pw1234");
		String task = taken(owner, helper, "帮我买菜");
		// Both confirm through the server, so the task is complete and can be rated from the first
		// screen.
		confirm(owner, task);
		confirm(helper, task);
		login(ownerPhone, "pw1234");

		Activity mine = state(task, true);
		idleUntil("evaluations", () -> text(mine, R.id.task_state_eva_txt_2).equals("暂无评价!") && text(mine, R.id.txt_task).length() > 0);
		click(mine, R.id.task_state_eva_time_2);
		Activity eva = next(mine);
		assertEquals(helperPhone, text(eva, R.id.eva_person_accept_name));
		assertEquals("帮我买菜", text(eva, R.id.eva_txt_task));
		// Submitting with no text is refused with a toast, and the screen stays open.
		click(eva, R.id.btn_evaluation_submit);
		assertEquals("请填写评价内容", toast());
		assertFalse(eva.isFinishing());

		((RatingBar) eva.findViewById(R.id.eva_information_speed)).setRating(4);
		((RatingBar) eva.findViewById(R.id.eva_information_attitude)).setRating(5);
		((RatingBar) eva.findViewById(R.id.eva_information_pay)).setRating(2);
		// The cursor is put after the three typed characters, so the face is inserted at the end
		// of the text.
		type(eva, R.id.evaluation_edittext, "干得好");
		((EditText) eva.findViewById(R.id.evaluation_edittext)).setSelection(3);
		click(eva, R.id.eva_face_img);
		assertEquals(View.VISIBLE, eva.findViewById(R.id.face_linear).getVisibility());
		// The ViewPager's first child is the first page of faces; clicking its first item inserts
		// that face as a bracketed .png name.
		GridView grid = (GridView) ((ViewPager) eva.findViewById(R.id.face_viewpager)).getChildAt(0);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		String written = text(eva, R.id.evaluation_edittext);
		assertTrue(written.matches("干得好\\[[a-z]+\\.png\\]"));
		click(eva, R.id.btn_evaluation_submit);
		// A successful submit closes the rating screen.
		idleUntil("rated", eva::isFinishing);
		assertEquals("评价成功!", toast());

		// the rating shows on both sides' task state and counts in the helper's stars
		Activity after = state(task, true);
		idleUntil("shown", () -> text(after, R.id.task_state_eva_txt_2).equals(written));
		// On the state screen the face name is shown as one image span, and the speed of 4 is
		// kept.
		assertEquals(1, faces(after.findViewById(R.id.task_state_eva_linear), R.id.task_state_eva_txt_2));
		assertEquals(4f, rating(after, R.id.task_state_eva_speed_2), 0);
		login(helperPhone, "pw1234");
		Activity his = state(task, false);
		idleUntil("shown", () -> text(his, R.id.task_state_eva_txt_2).equals(written));
		// The helper has not rated the owner, so his own slot still shows the empty text.
		assertEquals("暂无评价!", text(his, R.id.task_state_eva_txt_1));
		// With one rating, the helper's stars equal it exactly: 4, 5 and 2.
		JSONObject stars = json("/app/usercenter/userInfoVip", "userId", helper).getJSONObject("object");
		assertEquals(4, stars.getInt("userSpeedStar"));
		assertEquals(5, stars.getInt("userAttitudeStar"));
		assertEquals(2, stars.getInt("userPaymentStar"));
	}

	@Test
	public void ratingsLists() throws Exception {
		String owner = register(newPhone(), "pw1234"), helperPhone = newPhone(), helper = register(helperPhone, "pw1234");
		String task = taken(owner, helper, "帮我写作业");
		confirm(owner, task);
		confirm(helper, task);
		// The owner rates the helper, so the helper has one rating as helper and none as
		// publisher.
		rate(owner, task, "很靠谱[smile.png]");
		Activity info = login(helperPhone, "pw1234");

		click(info, R.id.btn_information_evaluations);
		Activity list = next(info);
		// as publisher he has no ratings: the empty text; as helper one, with stars, text and faces
		idleUntil("empty", () -> list.findViewById(R.id.evaluation_list_none).getVisibility() == View.VISIBLE);
		((TabHost) list.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		idle(100);
		ListView rows = list.findViewById(R.id.evaluation_list);
		idleUntil("rows", () -> rows.getAdapter().getCount() == 1);
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("很靠谱[smile.png]", text(row, R.id.txt_evaluation));
		assertEquals(1, faces(row, R.id.txt_evaluation));
		assertEquals(5f, ((RatingBar) row.findViewById(R.id.rb_information_attitude)).getRating(), 0);
		assertEquals(View.GONE, list.findViewById(R.id.evaluation_list_none).getVisibility());
		// back on the screen, the ratings load again in place of the old rows
		MineTest.again(list);
		assertEquals(1, rows.getAdapter().getCount());
	}

	@Test
	public void someonesProfile() throws Exception {
		String ownerPhone = newPhone(), owner = register(ownerPhone, "pw1234"), helper = register(newPhone(), "pw1234");
		String viewerPhone = newPhone(), viewer = register(viewerPhone, "pw1234");
		String done = taken(owner, helper, "帮我洗车");
		confirm(owner, done);
		confirm(helper, done);
		// The helper rates the owner with speed 4 and payment 3, which the profile below shows.
		rate(helper, done, "准时付款");
		String open = publish(owner, "帮我排队", 5, "2", 0, 0);
		// The viewer reports the open task, giving the owner one report.
		post("/app/report/reportUserTaskVip", "token", viewer, "taskId", open);
		String photo = upload("/app/usercenter/updateUserPhotoVip", "photo", "me.png", "token", owner).getString("object");
		login(viewerPhone, "pw1234");

		// from the publisher's name on his task
		Activity detail = open(TaskDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), TaskDetailActivity.class)
				.putExtra("taskID", Integer.parseInt(open)));
		idleUntil("detail", () -> text(detail, R.id.txt_task_nickname).equals(ownerPhone));
		// Clearing the memory cache means avatarLoaded can only pass once the profile has loaded
		// the photo itself.
		ImageLoader.getInstance().clearMemoryCache();
		click(detail, R.id.txt_task_nickname);
		Activity ta = next(detail);
		idleUntil("profile", () -> text(ta, R.id.txt_nickname).equals(ownerPhone));
		idleUntil("avatar", () -> avatarLoaded(photo));
		assertEquals("被举报1次", text(ta, R.id.txt_information_reports));
		assertEquals(4f, rating(ta, R.id.rb_information_speed), 0);
		assertEquals(3f, rating(ta, R.id.rb_information_pay), 0);
		// Two tasks so far: the completed one and the open one.
		idleUntil("tasks", () -> text(ta, R.id.txt_minetask_counter).equals("共发布2个任务"));
		((TabHost) ta.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		idle(100);
		ListView rows = ta.findViewById(R.id.evaluation_list);
		idleUntil("ratings", () -> rows.getAdapter().getCount() == 1);
		assertEquals("准时付款", text(rows.getAdapter().getView(0, null, rows), R.id.txt_evaluation));
		MineTest.again(ta);
		assertEquals(1, rows.getAdapter().getCount());

		// his tasks page by page (the list has two headers and a footer): a pull-up adds the next page under the first
		for (int i = 0; i < 10; i++) {
			publish(owner, "帮我跑腿" + i, 5, "2", 0, 0);
		}
		Activity his = open(TAInformationActivity.class, new Intent(RuntimeEnvironment.getApplication(), TAInformationActivity.class)
				.putExtra("userId", Integer.parseInt(owner)));
		PullToRefreshListView ptr = (PullToRefreshListView) his.findViewById(R.id.fragment_tainfo_list);
		ListView tasks = ptr.getRefreshableView();
		// Twelve tasks in all: the first page is 10 rows plus 2 headers and a footer, which makes
		// 13.
		idleUntil("page 1", () -> tasks.getAdapter().getCount() == 13);
		TasksTest.pullUp(ptr);
		// The pull-up adds the remaining 2 tasks, which makes 15. Position 13 is then the last
		// task row before the footer, the oldest task, since rows run newest first.
		idleUntil("page 2", () -> tasks.getAdapter().getCount() == 15);
		assertEquals("帮我洗车", ((TaskBean) tasks.getAdapter().getItem(13)).getTaskTitle());
	}
}
