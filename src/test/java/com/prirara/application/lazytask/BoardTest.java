/*
 * Tests the popular board screen and Home's ways to other screens under Robolectric. Each test
 * starts from TasksTest's setup and ends with TestSupport.finish. popularBoard first builds its
 * data through server calls: two tasks with counted hand-ups and comments. It then opens the board
 * from Home and checks the top entry, the first grid cell, the task audio, the barrage, the rules
 * dialog, the read-only detail screen and the offline reload. homeNavigation checks Home's
 * buttons, its three fling directions, the logged-in profile and the double back press. The static
 * helpers read the barrage by reflection, pop started intents and synthesize flings.
 */
package com.prirara.application.lazytask;

import static com.prirara.application.lazytask.TasksTest.*;
import static com.prirara.application.lazytask.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.prirara.application.lazytask.ui.HomeActivity;
import com.prirara.application.lazytask.ui.InformationActivity;
import com.prirara.application.lazytask.ui.LoginActivity;
import com.prirara.application.lazytask.ui.TaskDetailActivity;
import com.prirara.application.lazytask.ui.TaskListActivity;
import com.prirara.application.lazytask.ui.WonderfulActivity;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/** The popular board and Home's ways to the other screens. */
@RunWith(RobolectricTestRunner.class)
public class BoardTest {

	@After
	public void tearDown() {
		TestSupport.finish();
	}

	@Before
	public void setUp() {
		// Reuses TasksTest's per-test setup rather than repeating it here.
		new TasksTest().setUp();
	}

	/** The barrage's danmakus, waiting or on screen. */
	static List<CharSequence> barrage(Activity a) throws Exception {
		// The barrage keeps its texts in private lists, so this reads the fields "waiting" and
		// then "shown" of the view's own class by reflection; the result lists waiting texts
		// before shown ones.
		View v = a.findViewById(R.id.sv_danmaku);
		List<CharSequence> texts = new ArrayList<CharSequence>();
		for (String name : new String[] {"waiting", "shown"}) {
			Field f = v.getClass().getDeclaredField(name);
			f.setAccessible(true);
			// Iterates a copy of the list, so changes the view makes to its own list during the
			// loop cannot disturb the iteration.
			for (Object o : new ArrayList<Object>((List<?>) f.get(v))) {
				// An entry that is not itself a BaseDanmaku is taken to wrap one in a field named
				// "danmaku", which is unwrapped before its text is read.
				if (!(o instanceof BaseDanmaku)) {
					Field d = o.getClass().getDeclaredField("danmaku");
					d.setAccessible(true);
					o = d.get(o);
				}
				texts.add(((BaseDanmaku) o).text);
			}
		}
		return texts;
	}

	static Intent started(Activity a) {
		// Robolectric's getNextStartedActivity consumes the intent it returns, so consecutive
		// calls see consecutive starts, and each click below must be matched by exactly one call.
		return shadowOf(a).getNextStartedActivity();
	}

	/** A fling on the screen from one point to another. */
	static void fling(Activity a, float x1, float y1, float x2, float y2) {
		// All three events share the down time t. The move lands at the midpoint 20 ms later and
		// the up at the end point 40 ms later; for 250→50 on the x axis, the move is at 150.
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x2, y2, 0));
		// Gives the activity's gesture handling time to run before the caller checks the started
		// intent.
		idle(100);
	}

	@Test
	public void popularBoard() throws Exception {
		// Builds a marker from "#" plus the new phone number from index 6 on, and prefixes every
		// title and comment with it so this run's rows can be told apart on the board.
		String m = "#" + newPhone().substring(6);
		// top[0] is used below as the owner's token and top[1] as the task's id.
		String[] top = ownTask(m + "冠军", 5);
		String second = publish(top[0], m + "亚军", 5, "2", 0, 0);
		// Six users hand up on the top task and the first five also hand up on the second, giving
		// the counts 6 and 5 asserted below.
		for (int i = 0; i < 6; i++) {
			String u = user(false);
			handUp(u, top[1], null, null);
			if (i < 5) {
				handUp(u, second, null, null);
			}
		}
		// The top task gets one comment and the second gets 1 + 8 = 9, matching the comment counts
		// asserted below. The "[cool.png]" token is what later becomes an image span in the
		// barrage.
		post("/app/task/commentTaskVip", "token", top[0], "taskId", top[1], "taskReviewCount", m + "厉害[cool.png]");
		post("/app/task/commentTaskVip", "token", top[0], "taskId", second, "taskReviewCount", m + "佩服");
		for (int i = 0; i < 8; i++) {
			post("/app/task/commentTaskVip", "token", top[0], "taskId", second, "taskReviewCount", m + "加油" + i);
		}
		HomeActivity home = open(HomeActivity.class);
		click(home, R.id.btn_wonderful);
		WonderfulActivity w = (WonderfulActivity) next(home);
		// The progress dialog closing is taken as the sign that the board's data has arrived.
		idleUntil("board", () -> !w.progressDialog.isShowing());
		assertEquals(m + "冠军", text(w, R.id.wondeful_1_content));
		assertEquals(phones.get(top[0]), text(w, R.id.wondeful_1_name));
		assertEquals("6", text(w, R.id.wonderful_1_won_count));
		assertEquals("1", text(w, R.id.wonderful_1_comment_count));
		GridView grid = (GridView) w.findViewById(R.id.wonderful_grid);
		// Passing a null convertView makes the adapter build a fresh view for position 0.
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals(m + "亚军", text(cell, R.id.item_won_content_txt));
		assertEquals("5", text(cell, R.id.item_won_won_count_txt));
		assertEquals("9", text(cell, R.id.item_won_comm_count_txt));
		assertEquals(View.GONE, cell.findViewById(R.id.img_crown_1).getVisibility());
		click(w, R.id.wonderful_img_task_audio_view);
		assertEquals(DataSource.toDataSource(task(m + "冠军").getString("taskFilePath")), playing());

		// the barrage: each recent comment in turn, newest first, faces as pictures; hidden and shown again
		idleUntil("comments", () -> !ReflectionHelpers.<List<?>>getField(w, "danmuList").isEmpty());
		// A LinkedHashSet drops repeated entries while keeping their order. The newest comment,
		// the one with i = 7 in the loop, is expected first.
		List<Object> texts = new ArrayList<Object>(new LinkedHashSet<Object>(ReflectionHelpers.<List<?>>getField(w, "danmuList")));
		assertEquals(m + "加油7", texts.get(0));
		Map<Object, CharSequence> seen = new LinkedHashMap<Object, CharSequence>();
		// Each round waits until at least one new text has appeared in the barrage. putIfAbsent
		// keeps the first styled CharSequence seen for each string, so the spans survive for the
		// check below.
		while (seen.size() < texts.size()) {
			int before = seen.size();
			idleUntil("comment " + before, () -> {
				barrage(w).forEach(c -> seen.putIfAbsent(c.toString(), c));
				return seen.size() > before;
			});
		}
		// The order of first appearance must equal the order of danmuList.
		assertEquals(texts, new ArrayList<Object>(seen.keySet()));
		CharSequence face = seen.get(m + "厉害[cool.png]");
		assertEquals(1, ((Spanned) face).getSpans(0, face.length(), ImageSpan.class).length);
		// The same button toggles the barrage: the first click hides it and the second shows it
		// again.
		click(w, R.id.wonderful_danmu_show_btn);
		assertEquals(View.GONE, w.findViewById(R.id.sv_danmaku).getVisibility());
		click(w, R.id.wonderful_danmu_show_btn);
		assertEquals(View.VISIBLE, w.findViewById(R.id.sv_danmaku).getVisibility());
		click(w, R.id.wonderful_danmu_rule);
		AlertDialog rules = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(rules.isShowing());
		rules.findViewById(R.id.danmu_dialog_ok).performClick();
		assertFalse(rules.isShowing());

		// tasks open read-only
		click(w, R.id.crown_linear);
		Intent open = started(w);
		assertEquals(Integer.parseInt(top[1]), open.getIntExtra("taskID", 0));
		grid.performItemClick(cell, 0, 0);
		assertEquals(Integer.parseInt(second), started(w).getIntExtra("taskID", 0));
		TaskDetailActivity d = (TaskDetailActivity) open(TaskDetailActivity.class, open);
		idleUntil("detail", () -> text(d, R.id.txt_task_title).equals(m + "冠军"));
		// In read-only mode the more, hand-up and close controls stay in the layout but are
		// invisible, while the hand-up grid is removed entirely.
		for (int id : new int[] {R.id.btn_more, R.id.bottom_layout_hand, R.id.bottom_layout_close}) {
			assertEquals(View.INVISIBLE, d.findViewById(id).getVisibility());
		}
		assertEquals(View.GONE, d.findViewById(R.id.task_handup_gridview).getVisibility());

		// back on the board with no network, the grid keeps no cells of the rows it dropped
		offline(() -> MineTest.again(w));
		assertEquals(0, grid.getCount());
	}

	@Test
	public void homeNavigation() throws Exception {
		HomeActivity home = open(HomeActivity.class);
		// Not logged in, the info button leads to LoginActivity rather than the profile.
		int[] buttons = {R.id.btn_tasklist, R.id.btn_wonderful, R.id.btn_info};
		Class<?>[] screens = {TaskListActivity.class, WonderfulActivity.class, LoginActivity.class};
		for (int i = 0; i < 3; i++) {
			click(home, buttons[i]);
			assertEquals(screens[i].getName(), started(home).getComponent().getClassName());
		}
		// A right-to-left swipe opens the task list, a left-to-right one opens the board, and a
		// downward one (y from 100 to 300) opens login.
		fling(home, 250, 200, 50, 200);
		assertEquals(TaskListActivity.class.getName(), started(home).getComponent().getClassName());
		fling(home, 50, 200, 250, 200);
		assertEquals(WonderfulActivity.class.getName(), started(home).getComponent().getClassName());
		fling(home, 150, 100, 150, 300);
		assertEquals(LoginActivity.class.getName(), started(home).getComponent().getClassName());

		// logged in, the profile opens
		user(true);
		HomeActivity in = open(HomeActivity.class);
		click(in, R.id.btn_info);
		assertEquals(InformationActivity.class.getName(), started(in).getComponent().getClassName());

		// back twice leaves
		in.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first back press only shows the toast and leaves the activity running; the second
		// one finishes it.
		assertEquals("再按一次退出程序", toast());
		assertFalse(in.isFinishing());
		in.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(in.isFinishing());
	}
}
