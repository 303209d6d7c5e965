/*
 * Robolectric tests for voice tasks: publishing, the sorted and paged list, the detail screen,
 * hand-ups, cancelling and adding to a reward. Each test starts the backend with fake audio and
 * records the shadow of every MediaPlayer the app creates, so playing can check what is playing.
 * Accounts come from user, and phones maps each id to its number, because the screens show the
 * number as the nickname. Tasks are published either through Home's record-and-form flow or
 * directly through publish. Titles carry a per-test marker, so that title lookups through
 * openTasks find only this test's tasks.
 */
package com.prirara.application.lazytask;

import static com.prirara.application.lazytask.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prirara.application.lazytask.adapter.TaskAdapter;
import com.prirara.application.lazytask.bean.TaskBean;
import com.prirara.application.lazytask.ui.AppendActivity;
import com.prirara.application.lazytask.ui.HomeActivity;
import com.prirara.application.lazytask.ui.InformationActivity;
import com.prirara.application.lazytask.ui.LoginActivity;
import com.prirara.application.lazytask.ui.TaskDetailActivity;
import com.prirara.application.lazytask.ui.TaskListActivity;
import com.prirara.application.lazytask.ui.fragment.TaskCommentFragment;
import com.prirara.application.lazytask.ui.fragment.TaskVoiceCommentFragment;
import com.prirara.application.lazytask.util.FileUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lazyservice.LazyServiceStandIn;

/** Publishing a voice task, the task list, the detail, hand-ups, cancelling and adding to the reward. */
@RunWith(RobolectricTestRunner.class)
public class TasksTest {

	/**
	 * Filled by the create listener set in setUp and cleared before each test; playing reads only
	 * the last entry.
	 */
	static final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
	/**
	 * Never cleared; the keys are new account ids, so entries from different tests don't collide.
	 */
	static final Map<String, String> phones = new HashMap<String, String>();
	/**
	 * The controller from the latest detail call, kept so tests can pause, resume or destroy that
	 * screen.
	 */
	static ActivityController<TaskDetailActivity> detail;

	@After
	public void tearDown() {
		TestSupport.finish();
	}

	@Before
	public void setUp() {
		startServer();
		fakeAudio();
		players.clear();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	/** A new account, logged in when asked; returns its id. */
	static String user(boolean logIn) throws Exception {
		String phone = newPhone();
		// Every account uses abc123; later logins by the owner rely on this.
		String id = register(phone, "abc123");
		phones.put(id, phone);
		if (logIn) {
			login(phone, "abc123");
		}
		return id;
	}

	/** The stand-in's open tasks, newest first. */
	static List<JSONObject> openTasks() throws Exception {
		List<JSONObject> all = new ArrayList<JSONObject>();
		// Pages start at 1 and stop once page reaches totalPage. If totalPage is 0, the first page
		// is still read and returned, because 1 >= 0.
		for (int page = 1;; page++) {
			JSONObject r = new JSONObject(post("/app/task/tasklist", "requestType", "1", "curPage", page + ""));
			for (int i = 0; i < r.getJSONArray("list").length(); i++) {
				all.add(r.getJSONArray("list").getJSONObject(i));
			}
			if (page >= r.getJSONObject("object").getInt("totalPage")) {
				return all;
			}
		}
	}

	static JSONObject task(String title) throws Exception {
		// Matches the title against the taskcount field and returns the first hit, or null when
		// none matches; publishRefusals relies on the null.
		return openTasks().stream().filter(t -> t.optString("taskcount").equals(title)).findFirst().orElse(null);
	}

	/** MP3 data: an ID3 tag or a frame sync first. */
	static boolean mp3(byte[] data) {
		// Needs more than 1000 bytes and either an "ID" start or 11 frame-sync bits. For example,
		// 0xFF 0xFB passes, because the top three bits of 0xFB are set.
		return data.length > 1000 && (data[0] == 'I' && data[1] == 'D' || (data[0] & 0xff) == 0xff && (data[1] & 0xe0) == 0xe0);
	}

	static byte[] get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/**
	 * The source of the last player made, which must be playing. Runs the main looper one task at a time only
	 * until the player is prepared: background SystemClock.sleep calls (the barrage's timer) move the shared
	 * clock at any moment, so any longer idle may already pass the clip's end.
	 */
	static DataSource playing() {
		ShadowMediaPlayer player = players.get(players.size() - 1);
		// Also stops when the looper has nothing left to run, so a player that never prepares
		// fails the STARTED assertion instead of looping forever.
		while (player.getState() == ShadowMediaPlayer.State.PREPARING && !shadowOf(Looper.getMainLooper()).isIdle()) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		return player.getDataSource();
	}

	static int drawn(Activity a, int id) {
		// Gives the resource id the drawable was created from, for comparison with R.drawable
		// values.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The location as the location job stores it. */
	static void located(double lat, double lon) {
		// The key names, letter case included, must match what the app reads back for the publish
		// location.
		RuntimeEnvironment.getApplication().getSharedPreferences("USER_DATA", Context.MODE_PRIVATE).edit()
				.putString("userLatitude", lat + "").putString("userLongitude", lon + "")
				.putString("userAddress", "北京市海淀区中关村大街1号").putString("userCity", "北京市")
				.putString("userdISTRICT", "海淀区").commit();
	}

	/** Records on Home and fills the publish form. */
	static void fill(HomeActivity home, String title, String reward, boolean payAfter, boolean rules) throws Exception {
		// 3300 ms is longer than the shortest clip the app accepts (holds of 1500 and 2500 ms are
		// refused), so the publish form appears.
		hold(home.findViewById(R.id.btn_mediarecord), 3300);
		assertEquals(View.VISIBLE, home.findViewById(R.id.view_publish).getVisibility());
		type(home, R.id.edit_publish_title, title);
		type(home, R.id.edit_publish_money, reward);
		// Pay-before gives taskpayType 1 and holds the reward from the balance; pay-after gives
		// type 2 and holds nothing.
		click(home, payAfter ? R.id.payafter_txt : R.id.paybefore_txt);
		((CheckBox) home.findViewById(R.id.cbx_publish_rule_chc)).setChecked(rules);
	}

	/** Publishes through Home; returns the screen the app opened. */
	static Activity publishOnHome(HomeActivity home, String title, int reward, boolean payAfter) throws Exception {
		fill(home, title, reward + "", payAfter, true);
		click(home, R.id.btn_publish_submit);
		// Waits until Home has started an activity, which happens only after the backend accepts
		// the task.
		idleUntil("task list", () -> shadowOf(home).peekNextStartedActivity() != null);
		assertEquals("任务提交成功!", toast());
		return next(home);
	}

	/** A new user (left logged in) publishes a paid-first voice task; returns {owner, task id}. */
	static String[] ownTask(String title, int reward) throws Exception {
		String owner = user(true);
		fund(owner, 100);
		located(39.98, 116.31);
		publishOnHome(open(HomeActivity.class), title, reward, false);
		// Publishing through the screens doesn't return the id, so it is looked up by title in the
		// open list.
		return new String[] {owner, task(title).getString("taskId")};
	}

	/** The task's detail, opened as the list opens it. */
	static TaskDetailActivity detail(String taskId, boolean mine) throws Exception {
		// Uses the same extras the list sends (taskID as an int, and isMineTask), which taskList
		// checks. setup drives the activity through create, start and resume.
		detail = Robolectric.buildActivity(TaskDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				TaskDetailActivity.class).putExtra("taskID", Integer.parseInt(taskId)).putExtra("isMineTask", mine)).setup();
		TaskDetailActivity d = detail.get();
		// Waits for the title to fill and the progress dialog to close, then idles 500 ms for the
		// remaining loads.
		idleUntil("detail", () -> text(d, R.id.txt_task_title).length() > 0 && !d.progressDialog.isShowing());
		idle(500);
		return d;
	}

	/** Drags the pull-to-refresh view up from its end, as a finger does, until it refreshes. */
	static void pullUp(PullToRefreshBase<?> ptr) {
		// A ScrollView must first be at its bottom before a pull-up counts. scrollTo uses the
		// child's height, and the view clamps the value to its real range.
		if (ptr.getRefreshableView() instanceof android.widget.ScrollView) {
			ptr.getRefreshableView().scrollTo(0, ((ViewGroup) ptr.getRefreshableView()).getChildAt(0).getHeight());
			idle(300);
		}
		// Each try presses at 90% of the height, moves up 40 px every 50 ms for ten steps (400 px
		// in all), and lifts at 550 ms. There are up to ten tries, with an idle between failed
		// ones.
		float x = ptr.getWidth() / 2f, y = ptr.getHeight() * 0.9f;
		for (int n = 0; n < 10 && !ptr.isRefreshing(); n++) {
			long t = android.os.SystemClock.uptimeMillis();
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			for (int i = 1; i <= 10; i++) {
				ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
			}
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 550, MotionEvent.ACTION_UP, x, y - 400, 0));
			if (!ptr.isRefreshing()) {
				idle(300);
			}
		}
		assertTrue("pulled up", ptr.isRefreshing());
	}

	static TaskAdapter adapter(TaskListActivity a) {
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.taskactivity_list)).getRefreshableView();
		// The pull-to-refresh list has header views, so its adapter is a HeaderViewListAdapter
		// around the TaskAdapter.
		return (TaskAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	/** The rows' title and sort text as shown, in list order. */
	static List<String> rows(TaskListActivity a) throws Exception {
		// Waits until loading has finished and at least one row exists.
		idleUntil("list", () -> !a.progressDialog.isShowing() && adapter(a).getCount() > 0);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter(a).getCount(); i++) {
			// Builds every row fresh from the adapter, so rows that are off screen are included
			// too.
			View row = adapter(a).getView(i, null, (ViewGroup) a.findViewById(R.id.taskactivity_list));
			rows.add(text(row, R.id.txt_task_title) + " " + text(row, R.id.txt_task_item_sort_detail));
		}
		return rows;
	}

	/** Whether a list under the view holds a task with this title. */
	static boolean lists(View v, String title) {
		// Only an AdapterView's items are checked; the second loop goes down only into ViewGroups
		// that aren't AdapterViews, so views inside list rows are never searched.
		for (int i = 0; v instanceof AdapterView && i < ((AdapterView<?>) v).getCount(); i++) {
			Object item = ((AdapterView<?>) v).getItemAtPosition(i);
			if (item instanceof TaskBean && title.equals(((TaskBean) item).getTaskTitle())) {
				return true;
			}
		}
		for (int i = 0; !(v instanceof AdapterView) && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (lists(((ViewGroup) v).getChildAt(i), title)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void publishVoiceTask() throws Exception {
		String me = user(true);
		fund(me, 100);
		located(39.98, 116.31);
		HomeActivity home = open(HomeActivity.class);
		hold(home.findViewById(R.id.btn_mediarecord), 3300);
		File mp3 = new File(FileUtils.SOUND_CACHE + "mysound_cache.mp3");
		// Recording leaves the encoded clip in the sound cache as mysound_cache.mp3.
		assertTrue(mp3(Files.readAllBytes(mp3.toPath())));
		assertEquals(View.VISIBLE, home.findViewById(R.id.view_publish).getVisibility());
		click(home, R.id.img_play_record);
		assertEquals(DataSource.toDataSource(mp3.getPath()), playing());

		type(home, R.id.edit_publish_title, "帮我取快递" + me);
		type(home, R.id.edit_publish_money, "30");
		click(home, R.id.paybefore_txt);
		click(home, R.id.cbx_publish_rule_chc);
		click(home, R.id.btn_publish_submit);
		idleUntil("task list", () -> shadowOf(home).peekNextStartedActivity() != null);
		assertEquals("任务提交成功!", toast());
		assertTrue(next(home) instanceof TaskListActivity);
		JSONObject t = task("帮我取快递" + me);
		assertEquals(30, t.getInt("taskReward"));
		// Pay-before gives type 1 and takes the 30 reward from the 100 funded, which leaves the 70
		// checked below.
		assertEquals(1, t.getInt("taskpayType"));
		assertEquals("39.98,116.31", t.getString("taskLatitude") + "," + t.getString("taskLongitude"));
		assertEquals(me, t.getString("taskUserid"));
		// The uploaded voice file is byte-for-byte the recording.
		assertArrayEquals(Files.readAllBytes(mp3.toPath()), get(t.getString("taskFilePath")));
		assertEquals(70, balance(me));

		// paid after, the balance stays
		assertTrue(publishOnHome(home, "陪我跑步" + me, 50, true) instanceof TaskListActivity);
		assertEquals(2, task("陪我跑步" + me).getInt("taskpayType"));
		assertEquals(70, balance(me));
	}

	@Test
	public void publishRefusals() throws Exception {
		HomeActivity out = open(HomeActivity.class);
		assertEquals(View.GONE, out.findViewById(R.id.btn_mediarecord).getVisibility());
		click(out, R.id.btn_mediarecord_nologin);
		assertEquals("请先登录!", toast());
		assertTrue(next(out) instanceof LoginActivity);

		String me = user(true);
		HomeActivity home = open(HomeActivity.class);
		// a short press is refused; pressed again while that one is encoded, the new clip is recorded on its own timer
		View rec = home.findViewById(R.id.btn_mediarecord);
		File mp3 = new File(FileUtils.SOUND_CACHE + "mysound_cache.mp3");
		long t = touch(rec, MotionEvent.ACTION_DOWN, android.os.SystemClock.uptimeMillis());
		for (long start = System.currentTimeMillis(); System.currentTimeMillis() - start < 2500;) {
			idle(50);
		}
		// The old clip is deleted before release, so the file appearing again marks the end of
		// encoding the short clip.
		mp3.delete();
		touch(rec, MotionEvent.ACTION_UP, t + 2500);
		assertEquals("录音时间太短", toast());
		assertEquals(View.GONE, home.findViewById(R.id.view_publish).getVisibility());
		// Busy-waits up to 10 s of real time for that encoding to finish.
		for (long start = System.currentTimeMillis(); !mp3.exists();) {
			assertTrue("encoding", System.currentTimeMillis() - start < 10000);
		}
		t = touch(rec, MotionEvent.ACTION_DOWN, android.os.SystemClock.uptimeMillis());
		// The second press is held 3300 ms of real time. After 45 s of looper time the countdown
		// is hidden and no form is shown, because the form only appears after release.
		Thread.sleep(3300);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(45));
		assertEquals(View.INVISIBLE, home.findViewById(R.id.img_countdown).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.view_publish).getVisibility());
		touch(rec, MotionEvent.ACTION_UP, t + 3300);
		// The raw file disappears once encoding is done; the resulting MP3 must be larger than
		// 12000 bytes.
		idleUntil("encoded", () -> !new File(FileUtils.SOUND_CACHE + "mysound_cache.raw").exists());
		assertTrue(mp3.length() > 12000);
		assertEquals(View.VISIBLE, home.findViewById(R.id.view_publish).getVisibility());
		// Each row is the title, the reward and the expected toast. The first row is sent with the
		// rules unchecked; a blank title, an empty reward and a 0 reward are refused; the last row
		// is valid but the account has no funds.
		String[][] refused = {{"标题", "10", "请阅读并同意《“干啥”平台信息发布规则》!"}, {" ", "10", "请输入标题!"},
				{"标题", "", "请输入悬赏S币!"}, {"标题", "0", "请输入悬赏S币!"}, {"标题", "10", "S币余额不足，请先充值"}};
		for (String[] r : refused) {
			type(home, R.id.edit_publish_title, r[0]);
			type(home, R.id.edit_publish_money, r[1]);
			((CheckBox) home.findViewById(R.id.cbx_publish_rule_chc)).setChecked(r != refused[0]);
			click(home, R.id.btn_publish_submit);
			idle(1000);
			assertEquals(r[2], toast());
		}
		// Nothing was started or published, and the balance is still 0.
		assertNull(shadowOf(home).getNextStartedActivity());
		assertNull(task("标题"));
		assertEquals(0, balance(me));
	}

	@Test
	public void taskList() throws Exception {
		// The marker is "#" plus the phone number from index 6 on, and it prefixes every title in
		// this test.
		String m = "#" + newPhone().substring(6);
		String starred = user(false), other = user(false), helper = user(false);
		fund(starred, 10);
		// the starred owner's done task, rated 5 for payment
		String done = publish(starred, m + "旧", 1, "2", 0, 0);
		// The task is handed up and accepted by both sides; the helper then rates payment 5, which
		// gives this owner the top sincerity row, "5 次".
		handUp(helper, done, starred, helper);
		post("/app/transaction/accepttaskcompleteVip", "token", starred, "taskId", done);
		post("/app/transaction/accepttaskcompleteVip", "token", helper, "taskId", done);
		post("/app/transaction/userCommentVip", "token", helper, "taskId", done, "evaluationSpeedStar", "5",
				"evaluationAttitudeStar", "5", "evaluationPaymentStar", "5", "evaluationCount", "爽快");
		// Measured from 30.5,114.3: a latitude gap of 0.09° is about 10.01 km, 0.0135° about 1.5
		// km, and 0.002° about 222 m, which shows as 300米以内.
		publish(starred, m + "甲", 7000, "2", 30.59, 114.3);
		publish(other, m + "乙", 9000, "2", 30.502, 114.3);
		publish(other, m + "丙", 8000, "2", 30.5135, 114.3);
		// Nine fillers plus the task published below make exactly one page of 10 under time sort,
		// newest first.
		for (int i = 0; i < 9; i++) {
			publish(other, m + "填" + i, 1, "2", 0, 0);
		}
		String me = user(true);
		fund(me, 100);
		located(30.5, 114.3);
		TaskListActivity list = (TaskListActivity) publishOnHome(open(HomeActivity.class), m + "我的", 20, false);
		List<String> rows = rows(list);
		// Row 0 is this user's own task with its time; rows 1 to 9 are fillers 8 down to 0.
		assertTrue(rows.get(0), rows.get(0).matches(m + "我的 \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		for (int i = 1; i < 10; i++) {
			assertTrue(rows.get(i).startsWith(m + "填" + (9 - i) + " "));
		}
		click(list, R.id.rdo_sort_location);
		assertEquals(List.of(m + "我的 100米以内", m + "乙 300米以内", m + "丙 1.5 km", m + "甲 10.01 km"), rows(list).subList(0, 4));
		click(list, R.id.rdo_sort_money);
		assertEquals(List.of(m + "乙 9000", m + "丙 8000", m + "甲 7000"), rows(list).subList(0, 3));
		click(list, R.id.rdo_sort_sincerity);
		rows = rows(list);
		assertEquals(m + "甲 5 次", rows.get(0));
		for (int i = 1; i < rows.size(); i++) {
			// After the first row, star counts never increase.
			assertTrue(rows.toString(), stars(rows.get(i)) <= stars(rows.get(i - 1)));
		}

		// pull-up adds pages until none is left; a page that failed to come is asked for again
		click(list, R.id.rdo_sort_time);
		rows(list);
		PullToRefreshListView ptr = (PullToRefreshListView) list.findViewById(R.id.taskactivity_list);
		// The first pull-up fails while the backend is down. The later pulls must still reach
		// every open task, so the failed page has to be asked for again.
		offline(() -> {
			pullUp(ptr);
			idleUntil("page fails", () -> "网络连接失败，请稍后重试".equals(toast()));
		});
		idle(1500);
		while (!"没有更多内容了".equals(toast())) {
			int before = adapter(list).getCount();
			pullUp(ptr);
			idleUntil("page", () -> adapter(list).getCount() > before || "没有更多内容了".equals(toast()));
			idle(1500);
		}
		assertEquals(openTasks().size(), adapter(list).getCount());
		// back from a row of page 2, the list shows page 1 again
		ListView lv = ptr.getRefreshableView();
		// Index 12 after the headers is a row on page 2. Coming back must reload only page 1,
		// which is 10 rows.
		lv.performItemClick(null, lv.getHeaderViewsCount() + 12, 0);
		// Taking the started intent clears it, so later reads see only new starts.
		shadowOf(list).getNextStartedActivity();
		MineTest.again(list);
		idleUntil("page 1 again", () -> adapter(list).getCount() == 10);

		// a row's voice plays; rows open the detail, mine as mine
		adapter(list).getView(0, null, lv).findViewById(R.id.view_task_audio).performClick();
		String voice = task(m + "我的").getString("taskFilePath");
		assertEquals(DataSource.toDataSource(voice), playing());
		assertTrue(mp3(get(voice)));
		lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(task(m + "我的").getInt("taskId"), open.getIntExtra("taskID", 0));
		assertTrue(open.getBooleanExtra("isMineTask", false));
		// Row 1 under time sort is filler 8, owned by someone else, so isMineTask is false.
		lv.performItemClick(null, lv.getHeaderViewsCount() + 1, 0);
		open = shadowOf(list).getNextStartedActivity();
		assertEquals(TaskDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(task(m + "填8").getInt("taskId"), open.getIntExtra("taskID", 0));
		assertFalse(open.getBooleanExtra("isMineTask", false));
	}

	interface Step {
		void run() throws Exception;
	}

	/** Runs the step with the backend out of reach, as with no network; it is back on its port after. */
	static void offline(Step step) throws Exception {
		// The port is whatever follows the last colon of lazytask.server, for example ":8080"
		// gives 8080. The finally block restarts the backend even when the step throws.
		LazyServiceStandIn.stop();
		try {
			step.run();
		} finally {
			LazyServiceStandIn.start(Integer.parseInt(System.getProperty("lazytask.server").replaceAll(".*:", "")));
		}
	}

	static int stars(String row) {
		// Keeps the number before " 次" at the end of the row, so "#1234甲 5 次" gives 5. A row
		// without it makes parseInt throw.
		return Integer.parseInt(row.replaceAll(".* (\\d+) 次$", "$1"));
	}

	@Test
	public void taskDetail() throws Exception {
		String m = "#" + newPhone().substring(6);
		String[] t = ownTask(m + "修电脑", 25);
		String viewer = user(true);
		for (int i = 0; i < 10; i++) {
			// Ten owner comments fill the first comment page, so the new comment later makes 11
			// rows, with one of them on page 2.
			post("/app/task/commentTaskVip", "token", t[0], "taskId", t[1], "taskReviewCount", "早" + i);
		}
		TaskDetailActivity d = detail(t[1], false);
		assertEquals(phones.get(t[0]), text(d, R.id.txt_task_nickname));
		assertEquals(m + "修电脑", text(d, R.id.txt_task_title));
		assertEquals("25", text(d, R.id.txt_task_money));
		assertTrue(text(d, R.id.txt_task_pubtime).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		// A pay-before task shows img_paybefore.
		assertEquals(R.drawable.img_paybefore, drawn(d, R.id.taskdetail_type_img));
		click(d, R.id.taskdetail_recorder_play);
		assertEquals(DataSource.toDataSource(task(m + "修电脑").getString("taskFilePath")), playing());

		offline(() -> {
			click(d, R.id.btn_taskdetail_wonderful);
			idleUntil("like fails", () -> "网络连接失败，请稍后重试".equals(toast()));
		});
		// The failed like must still close the progress dialog; the next click then succeeds.
		assertFalse(d.progressDialog.isShowing());
		click(d, R.id.btn_taskdetail_wonderful);
		idle(1500);
		assertEquals(R.drawable.img_task_wonderful, drawn(d, R.id.btn_taskdetail_wonderful));
		click(d, R.id.btn_more);
		assertEquals("确认举报该任务?", dialogText());
		dialogOk();
		idle(1500);
		assertEquals("我们将尽快核实\n反人类违规内容将被删除！", dialogText());
		assertEquals(R.drawable.img_yijubao, drawn(d, R.id.btn_more));

		// back on the detail, the face pager has each page and dot once
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) d.findViewById(R.id.face_viewpager);
		int pages = pager.getAdapter().getCount();
		// A pause and resume must not add the face pages or dots a second time.
		detail.pause().resume();
		idleUntil("detail again", () -> !d.progressDialog.isShowing());
		idle(500);
		assertEquals(pages, pager.getAdapter().getCount());
		assertEquals(pages, ((ViewGroup) d.findViewById(R.id.face_dots_container)).getChildCount());

		// a comment with a face from the pager; an empty one is refused
		click(d, R.id.btn_taskdetail_comment);
		click(d, R.id.task_comment_send);
		assertEquals("评论内容不能为空!", toast());
		EditText edit = (EditText) d.findViewById(R.id.task_comment_edittext);
		type(d, R.id.task_comment_edittext, "我来");
		// The cursor sits after the two characters, so the face is inserted there. Item 1 is
		// [cool.png], drawn as one ImageSpan.
		edit.setSelection(2);
		click(d, R.id.task_comment_face);
		assertEquals(View.VISIBLE, d.findViewById(R.id.face_linear).getVisibility());
		GridView faces = (GridView) ((ViewGroup) d.findViewById(R.id.face_viewpager)).getChildAt(0);
		faces.performItemClick(faces.getChildAt(1), 1, 1);
		assertEquals("我来[cool.png]", edit.getText().toString());
		assertEquals(1, edit.getText().getSpans(0, edit.length(), ImageSpan.class).length);
		click(d, R.id.task_comment_send);
		idle(1500);
		assertEquals("评论成功!", toast());
		ListView comments = (ListView) d.findViewById(R.id.task_comment_listview);
		View row = comments.getAdapter().getView(0, null, comments);
		assertEquals("我来[cool.png]", text(row, R.id.item_comment_content));
		assertEquals(1, ((Spanned) ((TextView) row.findViewById(R.id.item_comment_content)).getText())
				.getSpans(0, 12, ImageSpan.class).length);
		assertEquals(10, comments.getAdapter().getCount());
		pullUp((PullToRefreshBase<?>) d.findViewById(R.id.task_detail_scroll));
		idleUntil("page 2", () -> comments.getAdapter().getCount() == 11);
		idle(1500);
		pullUp((PullToRefreshBase<?>) d.findViewById(R.id.task_detail_scroll));
		idleUntil("end", () -> "没有更多内容了".equals(toast()));

		// liking a comment
		row.findViewById(R.id.item_comment_zan).performClick();
		idle(1500);
		assertEquals("已赞 1", text(comments.getAdapter().getView(0, null, comments), R.id.item_comment_zan));
		// The backend confirms that the comment is liked for the viewer, whose token is sent.
		JSONObject c = new JSONObject(post("/app/task/taskCommentLoc", "taskID", t[1], "curPage", "1", "token", viewer))
				.getJSONArray("list").getJSONObject(0);
		assertEquals("我来[cool.png]", c.getString("taskReviewCount"));
		assertEquals(1, c.getInt("isappreciate"));
		// reloaded after a comment, the list is told at once that its rows went
		ReflectionHelpers.<TaskCommentFragment>getField(d, "commentFragment").commentRefresh(null);
		assertEquals(0, comments.getCount());
		idle(1500);

		// sharing by each of the four buttons
		shadowOf(d.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"),
				new android.content.pm.ResolveInfo());
		click(d, R.id.btn_taskdetail_share);
		for (int id : new int[] {R.id.btn_weichat_circle, R.id.btn_weichat, R.id.btn_qq, R.id.btn_sina}) {
			click(d, id);
			assertEquals("   分享成功\n你太明智了！", toast());
			String sent = ((Intent) shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT))
					.getStringExtra(Intent.EXTRA_TEXT);
			assertTrue(sent.startsWith(m + "修电脑"));
			// The greedy (?s).*\n drops everything up to the last newline, which leaves the link;
			// the page it returns must contain the title.
			assertTrue(new String(get(sent.replaceAll("(?s).*\n", "")), "UTF-8").contains(m + "修电脑"));
		}

		// liked and reported stay so
		detail.pause().stop().destroy();
		TaskDetailActivity again = detail(t[1], false);
		assertEquals(R.drawable.img_task_wonderful, drawn(again, R.id.btn_taskdetail_wonderful));
		assertEquals(R.drawable.img_yijubao, drawn(again, R.id.btn_more));
		assertFalse(again.findViewById(R.id.btn_more).isClickable());
	}

	@Test
	public void detailLoggedOut() throws Exception {
		String owner = user(false);
		fund(owner, 10);
		String id = publish(owner, "#" + owner + "看门", 5, "1", 0, 0);
		TaskDetailActivity d = detail(id, false);
		assertEquals(View.GONE, d.findViewById(R.id.btn_handup_logined).getVisibility());
		click(d, R.id.btn_taskdetail_comment);
		type(d, R.id.task_comment_edittext, "我来");
		// Each of these buttons shows the login toast and starts LoginActivity. The typed comment
		// is never posted, as the empty list below shows.
		for (int button : new int[] {R.id.btn_handup_nologin, R.id.btn_taskdetail_wonderful, R.id.btn_more,
				R.id.task_comment_send}) {
			click(d, button);
			assertEquals("请先登录!", toast());
			assertEquals(LoginActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		}
		assertEquals(0, new JSONObject(post("/app/task/taskCommentLoc", "taskID", id, "curPage", "1")).getJSONArray("list")
				.length());
	}

	@Test
	public void raiseHandByVoice() throws Exception {
		String m = "#" + newPhone().substring(6);
		String[] t = ownTask(m + "搬家", 30);
		String hander = user(true);
		TaskDetailActivity d = detail(t[1], false);
		// A 1500 ms hold is refused; a 3300 ms hold is accepted and stored with audioTime "3".
		hold(d.findViewById(R.id.btn_handup_logined), 1500);
		assertEquals("录音时间太短", toast());
		hold(d.findViewById(R.id.btn_handup_logined), 3300);
		idleUntil("hand-up", () -> "举手成功!".equals(toast()));
		idle(1000);
		GridView hands = (GridView) d.findViewById(R.id.task_handup_gridview);
		assertEquals(1, hands.getAdapter().getCount());
		assertEquals(phones.get(hander), text(hands.getAdapter().getView(0, null, hands), R.id.item_handup_name));
		// After a hand-up, the button turns grey and can't be clicked.
		assertEquals(R.drawable.handup_grey, drawn(d, R.id.btn_handup_nologin));
		assertFalse(d.findViewById(R.id.btn_handup_nologin).isClickable());
		JSONArray up = new JSONObject(post("/app/task/userCollectionTaskList", "taskID", t[1])).getJSONArray("list");
		assertEquals(1, up.length());
		assertEquals("3", up.getJSONObject(0).getString("audioTime"));
		String voice = up.getJSONObject(0).getString("filepath");
		assertTrue(mp3(get(voice)));

		Activity info = open(InformationActivity.class);
		click(info, R.id.info_mine_handup_txt);
		idleUntil("my hand-ups", () -> lists(info.getWindow().getDecorView(), m + "搬家"));

		// the owner sees the voice replies with their length, and plays them
		login(phones.get(t[0]), "abc123");
		post("/app/task/commentTaskVip", "token", t[0], "taskId", t[1], "taskReviewCount", "快来");
		TaskDetailActivity o = detail(t[1], true);
		ListView voices = (ListView) o.findViewById(R.id.task_comment_my_angle_list);
		assertEquals(View.VISIBLE, voices.getVisibility());
		assertEquals(1, voices.getAdapter().getCount());
		View row = voices.getAdapter().getView(0, null, voices);
		assertEquals(phones.get(hander), text(row, R.id.name));
		assertEquals("3\"", text(row, R.id.time_count));
		row.findViewById(R.id.audio_view).performClick();
		assertEquals(DataSource.toDataSource(voice), playing());
		// his comment list, reloaded, is told at once that its rows went
		ListView comments = (ListView) o.findViewById(R.id.task_comment_listview);
		idleUntil("comment", () -> comments.getCount() == 1);
		ReflectionHelpers.<TaskVoiceCommentFragment>getField(o, "voiceCommentFragment").commentRefresh(null);
		assertEquals(0, comments.getCount());
		idle(1500);
	}

	@Test
	public void cancelTask() throws Exception {
		String owner = user(true);
		fund(owner, 100);
		String id = publish(owner, "#" + owner + "遛狗", 40, "1", 0, 0);
		// Pay-before holds the 40 reward, so 100 becomes 60. Cancelling returns it, which is
		// recorded as type 4 with amount 40, and the task's state becomes 4.
		assertEquals(60, balance(owner));
		TaskDetailActivity d = detail(id, true);
		click(d, R.id.close_task_imbtn);
		assertEquals("确认取消该任务?", dialogText());
		dialogOk();
		idleUntil("closed", d::isFinishing);
		assertEquals("取消任务成功!", toast());
		assertEquals(100, balance(owner));
		JSONObject record = new JSONObject(post("/app/usercenter/getUserCaptionChangeRecordVip", "token", owner))
				.getJSONArray("object").getJSONObject(0);
		assertEquals("4 40", record.getInt("fundchangeType") + " " + record.getString("fundchangeAmount"));
		assertEquals(4, new JSONObject(post("/app/usercenter/userTaskVip", "userId", owner, "curPage", "1"))
				.getJSONArray("list").getJSONObject(0).getInt("taskState"));
	}

	@Test
	public void addToReward() throws Exception {
		String owner = user(true);
		fund(owner, 100);
		TaskDetailActivity d = detail(publish(owner, "#" + owner + "洗车", 30, "1", 0, 0), true);
		click(d, R.id.mytask_moermoney_img);
		// The detail is paused while AppendActivity is shown, as it would be on a device; the
		// resume below reloads the reward.
		detail.pause();
		Activity append = next(d);
		assertTrue(append instanceof AppendActivity);
		assertEquals("30", text(append, R.id.append_money_txt));
		// 71 is more than the 70 left after the 30 reward, so it is refused.
		String[][] refused = {{"", "请输入追加S币!"}, {"0", "请输入追加S币!"}, {"71", "S币余额不足，请先充值"}};
		for (String[] r : refused) {
			type(append, R.id.append_count_edit, r[0]);
			click(append, R.id.append_submit);
			idle(1000);
			assertEquals(r[1], toast());
		}
		type(append, R.id.append_count_edit, "15");
		click(append, R.id.append_submit);
		idleUntil("appended", append::isFinishing);
		assertEquals("追加成功!", toast());
		detail.resume();
		idleUntil("reward", () -> text(d, R.id.txt_task_money).equals("45"));
		// 100 - 30 - 15 leaves 55, and the reward shows 30 + 15 = 45.
		assertEquals(55, balance(owner));
	}
}
