/*
 * Robolectric tests of the profile screen and the screens it opens: the lists of my tasks, my
 * hand-ups and my messages, the unread badge, the coin record, and account changes to the
 * nickname, password and avatar. Before each test setUp starts the server and registers a fresh
 * user, whose phone and id are held in fields. Each test then builds its data through server
 * posts, logs in and drives the screens. The static helpers (again, back, returned, icon,
 * shownList, row, clickRow) read screens and simulate navigation, and DealTest also calls again.
 */
package com.prirara.application.lazytask;

import static com.prirara.application.lazytask.TestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prirara.application.lazytask.ui.ChangeNameActivity;
import com.prirara.application.lazytask.ui.ChangePsdActivity;
import com.prirara.application.lazytask.ui.InformationActivity;
import com.prirara.application.lazytask.ui.MessageDetailActivity;
import com.prirara.application.lazytask.ui.MineManageActivity;
import com.prirara.application.lazytask.ui.MoneyRecorderActivity;
import com.prirara.application.lazytask.ui.TaskDetailActivity;
import com.prirara.application.lazytask.ui.TaskStateActivity;
import com.prirara.application.lazytask.ui.photoCrop.CropImageActivity;
import com.prirara.application.lazytask.ui.photoCrop.CropImageMainAvtivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

/** The profile, my lists, messages, coin record and account; MoneyTest has the money screens. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

	/**
	 * The password for every user registered here; the account test changes its own user's
	 * password to xyz789.
	 */
	static final String PSD = "abc123";
	/**
	 * Set afresh before each test: the new user's phone and the id register returned for it.
	 */
	String phone, me;

	@After
	public void tearDown() {
		TestSupport.finish();
	}

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		phone = TestSupport.newPhone();
		me = TestSupport.register(phone, PSD);
	}

	/** The user comes back to the screen from the one above it. */
	static void again(Activity a) {
		back(a);
		// Waits 1500 ms so the data the screen reloads on resume can arrive.
		idle(1500);
	}

	/** The same, looked at before what the screen reloads comes in. */
	static void back(Activity a) {
		// Calls Activity's own lifecycle methods by reflection, in the order pause, stop, resume.
		// The (boolean, String) parameters must match the Activity methods on the running SDK, or
		// ReflectionHelpers cannot find them.
		ClassParameter<?> f = ClassParameter.from(boolean.class, false), why = ClassParameter.from(String.class, "back");
		ReflectionHelpers.callInstanceMethod(Activity.class, a, "performPause");
		ReflectionHelpers.callInstanceMethod(Activity.class, a, "performStop", f, why);
		ReflectionHelpers.callInstanceMethod(Activity.class, a, "performResume", f, why);
	}

	/** The screen started for a result has finished: its result goes back to the one that started it. */
	static void returned(Activity parent, Activity child) {
		// Hands the child's result code and data to the parent, with the child's starting intent
		// as the request, as happens when a screen started for a result finishes.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	static String icon(View parent, int id) {
		ImageView v = (ImageView) parent.findViewById(id);
		// Resolves the resource the drawable was created from to its entry name, such as
		// "ic_home_logo_er"; a drawable not created from a resource has no valid id to resolve.
		return v.getResources().getResourceEntryName(shadowOf(v.getDrawable()).getCreatedFromResId());
	}

	/** The list of the profile tab shown, once it holds count rows (its header included). */
	static ListView shownList(Activity info, int count) throws Exception {
		ViewGroup tabs = (ViewGroup) info.findViewById(R.id.realtabcontent);
		// One-element holder, because the lambda cannot assign a local variable.
		ListView[] shown = new ListView[1];
		idleUntil("tab list", () -> {
			// The visible tab is looked up again on each poll, because it changes as the tabs
			// switch; if several were visible, the last would win.
			for (int i = 0; i < tabs.getChildCount(); i++) {
				if (tabs.getChildAt(i).getVisibility() == View.VISIBLE) {
					shown[0] = (ListView) tabs.getChildAt(i).findViewById(R.id.fragment_list);
				}
			}
			return shown[0].getAdapter().getCount() == count;
		});
		return shown[0];
	}

	static View row(ListView list, int position) {
		// Builds a fresh row view from the adapter, not the one on screen.
		return list.getAdapter().getView(position, null, list);
	}

	/** Clicks a row; returns the screen it starts, null when none. */
	static Intent clickRow(Activity info, ListView list, int position) {
		// The click passes no view and uses the position as the id; getNextStartedActivity then
		// takes the next started intent, or null if none was started.
		list.performItemClick(null, position, position);
		return shadowOf(info).getNextStartedActivity();
	}

	@Test
	public void profileShowsAndStoresMyDataAndItsTabsSwitch() throws Exception {
		String other = TestSupport.register(TestSupport.newPhone(), PSD);
		fund(other, 20);
		String job = publish(other, "买菜", 5, "2", 0, 0);
		handUp(me, job, other, me);
		post("/app/transaction/accepttaskcompleteVip", "token", other, "taskId", job);
		post("/app/transaction/accepttaskcompleteVip", "token", me, "taskId", job);
		post("/app/transaction/userCommentVip", "token", other, "taskId", job, "evaluationSpeedStar", "5",
				"evaluationAttitudeStar", "4", "evaluationPaymentStar", "3", "evaluationCount", "很快");
		for (int i = 1; i <= 8; i++) {
			publish(me, "任务" + i, 5, "2", 0, 0);
		}
		post("/app/report/reportUserTaskVip", "token", other, "taskId", publish(me, "扫地", 5, "2", 0, 0));

		Activity info = login(phone, PSD);
		assertEquals(phone, text(info, R.id.txt_nickname));
		// The phone is masked: first three digits, four stars, then everything from index 7.
		assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), text(info, R.id.txt_phone));
		assertEquals("5", text(info, R.id.txt_info_lazy_balance));
		assertEquals("5", text(info, R.id.txt_info_lazy_earned));
		assertEquals("被举报1次", text(info, R.id.info_warning_text));
		int[] stars = {R.id.rb_information_speed, R.id.rb_information_attitude, R.id.rb_information_pay};
		for (int i = 0; i < 3; i++) {
			assertEquals(5 - i, ((RatingBar) info.findViewById(stars[i])).getRating(), 0);
		}
		assertEquals(phone, userData("my_nickname"));
		assertEquals("5", userData("my_money"));
		// No avatar was uploaded, so the stored URL is empty and the header shows the default
		// logo.
		assertEquals("", userData("my_icon_url"));
		assertEquals("ic_home_logo_er", icon(info.findViewById(R.id.info_linear_3), R.id.img_header));
		// 10 rows are the counter header plus my 9 tasks; the hand-up list's 2 are the header plus
		// one.
		assertEquals("共发布9个任务", text(row(shownList(info, 10), 0), R.id.txt_minetask_counter));
		click(info, R.id.info_mine_handup_txt);
		assertEquals("共举手1次", text(row(shownList(info, 2), 0), R.id.txt_minehandup_counter));
		assertEquals(R.drawable.bg_tab_center,
				shadowOf(info.findViewById(R.id.info_tab).getBackground()).getCreatedFromResId());

		// scrolled past the tabs, a floating copy of them stays on top and switches too
		click(info, R.id.info_mine_task_txt);
		info.onWindowFocusChanged(true);
		ScrollView scroll = (ScrollView) info.findViewById(R.id.scrollview);
		scroll.scrollTo(0, 1000);
		idle(200);
		View floating = ReflectionHelpers.getStaticField(info.getClass(), "suspendView");
		// The floating tabs are found through the activity's static suspendView field, attached
		// only while the page is scrolled past the tabs.
		assertTrue(floating.isAttachedToWindow());
		floating.findViewById(R.id.info_top_mine_message_txt).performClick();
		assertEquals(R.drawable.bg_tab_right,
				shadowOf(floating.findViewById(R.id.info_top_tab_fragment).getBackground()).getCreatedFromResId());
		// My two messages, for being chosen and for completion, have no header row, and the newest
		// comes first.
		assertTrue(text(row(shownList(info, 2), 0), R.id.txt_message_content).endsWith("你接受的任务「买菜」已完成，获得5S币"));
		scroll.scrollTo(0, 0);
		idle(200);
		assertFalse(floating.isAttachedToWindow());
	}

	@Test
	public void myTasksAndHandupsShowStateAndOpenTheirScreen() throws Exception {
		String other = TestSupport.register(TestSupport.newPhone(), PSD);
		String third = TestSupport.register(TestSupport.newPhone(), PSD);
		// The refund post puts the task id inside the path and cancels 取快递 before anyone raises a
		// hand.
		post("/app/transaction/refundManagement" + publish(me, "取快递", 5, "2", 0, 0) + "Vip", "token", me);
		String running = publish(me, "遛狗", 5, "2", 0, 0);
		handUp(other, running, me, other);
		String open = publish(me, "扫地", 5, "2", 0, 0);
		String waiting = publish(other, "买菜", 5, "2", 0, 0);
		handUp(me, waiting, other, null);
		String lost = publish(other, "洗车", 5, "2", 0, 0);
		handUp(me, lost, other, null);
		handUp(third, lost, other, third);
		String won = publish(other, "修电脑", 5, "2", 0, 0);
		handUp(me, won, other, me);

		Activity info = login(phone, PSD);
		String today = new SimpleDateFormat("yyyy.MM.dd").format(new Date());
		// Each row is title, state icon, task id and the screen it opens; the cancelled task has
		// only two entries and opens nothing.
		String[][] rows = {{"扫地", "icon_task_submit", open, TaskDetailActivity.class.getName()},
				{"遛狗", "icon_task_ing", running, TaskStateActivity.class.getName()}, {"取快递", "icon_task_cancel"},
				{"修电脑", "icon_handup_success", won, TaskStateActivity.class.getName()},
				{"洗车", "icon_handup_failed", lost, TaskDetailActivity.class.getName()},
				{"买菜", "icon_handup_undetermined", waiting, TaskDetailActivity.class.getName()}};
		for (int tab = 0; tab < 2; tab++) {
			if (tab == 1) {
				click(info, R.id.info_mine_handup_txt);
			}
			// Each list is a counter header plus 3 tasks, newest first.
			ListView list = shownList(info, 4);
			assertEquals(tab == 0 ? "共发布3个任务" : "共举手3次",
					text(row(list, 0), tab == 0 ? R.id.txt_minetask_counter : R.id.txt_minehandup_counter));
			for (int i = 1; i <= 3; i++) {
				// Tab 0 takes rows 0 to 2 and tab 1 takes rows 3 to 5; for example tab 1, i = 1
				// gives index 3.
				String[] want = rows[tab * 3 + i - 1];
				assertEquals(today + "  " + want[0], text(row(list, i), R.id.mine_txt_task_title));
				assertEquals(want[1], icon(row(list, i), R.id.item_mine_task_state));
				Intent opened = clickRow(info, list, i);
				if (want.length == 2) {
					assertNull(opened);
				} else {
					assertEquals(want[3], opened.getComponent().getClassName());
					assertEquals(Integer.parseInt(want[2]), opened.getIntExtra("taskID", 0));
					// Only rows in the my-tasks tab mark the opened screen as mine.
					assertEquals(tab == 0, opened.getBooleanExtra("isMineTask", false));
				}
			}
		}
		// back on the profile, each list is told at once that its old rows are gone
		back(info);
		ViewGroup tabs = (ViewGroup) info.findViewById(R.id.realtabcontent);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			ListView l = (ListView) tabs.getChildAt(i).findViewById(R.id.fragment_list);
			// Checked straight after resume, with no idle, so the list's own count must already
			// match its adapter.
			assertEquals(l.getAdapter().getCount(), l.getCount());
		}
		idle(1500);
		// left before its lists come in, the profile lets them land unshown
		ActivityController<InformationActivity> left = Robolectric.buildActivity(InformationActivity.class).setup();
		left.get().findViewById(R.id.info_mine_handup_txt).performClick();
		left.get().findViewById(R.id.info_mine_message_txt).performClick();
		left.get().getSupportFragmentManager().executePendingTransactions();
		back(left.get());
		left.pause().stop().destroy();
		idle(1500);
	}

	@Test
	public void messagesShowNewestFirstWithUnreadCountAndDetailMarksRead() throws Exception {
		String other = TestSupport.register(TestSupport.newPhone(), PSD);
		handUp(me, publish(other, "买菜", 5, "2", 0, 0), other, me);
		handUp(me, publish(other, "洗车", 5, "2", 0, 0), other, me);
		Activity info = login(phone, PSD);
		TextView badge = (TextView) info.findViewById(R.id.info_mine_new_count);
		// The badge stays hidden until the unread count has loaded.
		assertEquals(View.GONE, badge.getVisibility());
		click(info, R.id.info_mine_message_txt);
		ListView list = shownList(info, 2);
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		String[] titles = {"洗车", "买菜"};
		for (int i = 0; i < 2; i++) {
			// Messages run newest first, with three spaces between the date and the text.
			assertEquals(today + "   你举手的任务「" + titles[i] + "」选定了你为接受人，完成后记得点done确认哦!",
					text(row(list, i), R.id.txt_message_content));
			assertEquals("icon_system_msg", icon(row(list, i), R.id.mine_msg_type));
			assertEquals("ic_message_unread", icon(row(list, i), R.id.img_message_icon));
		}
		idleUntil("unread count", () -> badge.getVisibility() == View.VISIBLE);
		assertEquals("2", badge.getText().toString());

		// Opening the older message marks only that one read; after returning, the badge drops
		// from 2 to 1.
		list.performItemClick(null, 1, 1);
		Activity detail = next(info);
		assertTrue(detail instanceof MessageDetailActivity);
		idleUntil("message", () -> text(detail, R.id.message_content).length() > 0);
		assertEquals(today, text(detail, R.id.message_time));
		assertEquals("你举手的任务「买菜」选定了你为接受人，完成后记得点done确认哦!", text(detail, R.id.message_content));
		click(detail, R.id.btn_finish);
		again(info);
		list = shownList(info, 2);
		assertEquals("ic_message_unread", icon(row(list, 0), R.id.img_message_icon));
		assertEquals("ic_message_read", icon(row(list, 1), R.id.img_message_icon));
		assertEquals("1", badge.getText().toString());
		// the last unread one read, the badge goes
		list.performItemClick(null, 0, 0);
		Activity last = next(info);
		idleUntil("message", () -> text(last, R.id.message_content).length() > 0);
		click(last, R.id.btn_finish);
		again(info);
		idleUntil("no unread", () -> badge.getVisibility() == View.GONE);

		// another user on this phone: his new message shows unread, whatever the first one read
		String hisPhone = TestSupport.newPhone(), him = TestSupport.register(hisPhone, PSD);
		handUp(him, publish(other, "扫地", 5, "2", 0, 0), other, him);
		Activity his = login(hisPhone, PSD);
		click(his, R.id.info_mine_message_txt);
		assertEquals("ic_message_unread", icon(row(shownList(his, 1), 0), R.id.img_message_icon));
		idleUntil("his unread count", () -> his.findViewById(R.id.info_mine_new_count).getVisibility() == View.VISIBLE);
	}

	@Test
	public void coinRecordListsEachChangeWithTypeAndSign() throws Exception {
		fund(me, 50);
		// 50 funded, minus 10 to publish and 3 added, plus a refund of 13, gives the balance of
		// 50.
		String task = publish(me, "扫地", 10, "1", 0, 0);
		post("/app/task/addTaskMoneyVip", "token", me, "taskId", task, "amount", "3");
		post("/app/transaction/refundManagement" + task + "Vip", "token", me);

		Activity info = login(phone, PSD);
		assertEquals("50", text(info, R.id.txt_info_lazy_balance));
		click(info, R.id.info_money_rela);
		Activity recorder = next(info);
		assertTrue(recorder instanceof MoneyRecorderActivity);
		ListView list = (ListView) recorder.findViewById(R.id.moneyrecorder_list);
		idleUntil("records", () -> list.getAdapter().getCount() == 4);
		// Records run newest first, each with its type text, signed amount and icon.
		String[][] rows = {{"退款", "+13", "withdraw"}, {"追加S币", "-3", "increase"}, {"发布任务", "-10", "release"},
				{"冲值", "+50", "recharge"}};
		for (int i = 0; i < 4; i++) {
			assertEquals(rows[i][0], text(row(list, i), R.id.item_mon_type_txt));
			assertEquals(rows[i][1], text(row(list, i), R.id.item_mon_count_txt));
			assertEquals(rows[i][2], icon(row(list, i), R.id.item_mon_type_img));
			assertTrue(text(row(list, i), R.id.item_mon_time_txt).matches("\\d\\d-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		}
	}

	@Test
	public void accountChangesNicknamePasswordAndAvatar() throws Exception {
		Activity info = login(phone, PSD);
		click(info, R.id.img_header);
		Activity manage = next(info);
		assertTrue(manage instanceof MineManageActivity);
		assertEquals(phone, text(manage, R.id.manage_phone_txt));
		assertEquals(phone, text(manage, R.id.manage_name_txt));
		click(manage, R.id.manage_rela_1);
		Activity name = next(manage);
		assertTrue(name instanceof ChangeNameActivity);
		// A blank nickname is refused.
		type(name, R.id.change_name_edit, " ");
		click(name, R.id.change_name_submit);
		assertEquals("请输入昵称!", toast());
		type(name, R.id.change_name_edit, "小懒");
		click(name, R.id.change_name_submit);
		idleUntil("name saved", name::isFinishing);
		assertEquals("修改成功!", toast());
		// Delivering the name screen's result is what updates the manage screen's name.
		returned(manage, name);
		assertEquals("小懒", text(manage, R.id.manage_name_txt));
		click(manage, R.id.btn_finish);
		again(info);
		assertEquals("小懒", text(info, R.id.txt_nickname));
		assertEquals("小懒", userData("my_nickname"));

		click(info, R.id.img_header);
		click(manage = next(info), R.id.manage_rela_2);
		Activity psd = next(manage);
		assertTrue(psd instanceof ChangePsdActivity);
		// An empty old password is refused before the second step.
		click(psd, R.id.change_psd_next);
		assertEquals("请输入原密码!", toast());
		// Both passwords reach the second step. A wrong one comes back to the first step with an
		// error toast, and the right one closes the screen.
		for (String old : new String[] {"wrong1", PSD}) {
			type(psd, R.id.change_psd_old, old);
			click(psd, R.id.change_psd_next);
			idle(600);
			assertEquals(View.VISIBLE, psd.findViewById(R.id.change_psd_rel_2).getVisibility());
			type(psd, R.id.change_psd_new_1, "xyz789");
			type(psd, R.id.change_psd_new_2, "xyz789");
			click(psd, R.id.change_psd_submit);
			idleUntil("reply", () -> psd.isFinishing() || psd.findViewById(R.id.change_psd_rel_1).isShown());
			assertEquals(old.equals(PSD) ? "修改成功!" : "原密码错误", toast());
		}
		// Logging in directly with the new password checks that the server stored it.
		assertEquals(100, new JSONObject(post("/app/usercenter/userLogin", "userTel", phone, "userPassword", "xyz789"))
				.getInt("statusCode"));

		// the avatar: picked, cropped, uploaded
		click(manage, R.id.manage_header);
		Activity main = next(manage);
		assertTrue(main instanceof CropImageMainAvtivity);
		click(main, R.id.crop_main_gallery);
		// The gallery button starts an ACTION_PICK for a result, which is answered with a 40 by 30
		// PNG written to a temp file.
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File png = File.createTempFile("photo", ".png");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		Activity crop = next(main);
		assertTrue(crop instanceof CropImageActivity);
		click(crop, R.id.save);
		idleUntil("crop saved", crop::isFinishing);
		// Crop's result goes to the picker screen, which finishes; its result then goes to the
		// manage screen, which uploads the image.
		returned(main, crop);
		assertTrue(main.isFinishing());
		returned(manage, main);
		idleUntil("upload", () -> userData("my_icon_url").startsWith("upload/"));
		assertEquals("修改成功!", toast());
		assertEquals(300, ((ImageView) manage.findViewById(R.id.manage_header)).getDrawable().getIntrinsicWidth());
		String photo = userData("my_icon_url");
		// The file served at the stored path must match, byte for byte, the cropped file whose
		// path the crop screen returned.
		try (InputStream in = new URL(System.getProperty("lazytask.server") + "/LazyService/" + photo).openStream()) {
			assertArrayEquals(Files.readAllBytes(new File(shadowOf(crop).getResultIntent()
					.getStringExtra("cropImagePath")).toPath()), in.readAllBytes());
		}
		click(manage, R.id.btn_finish);
		again(info);
		assertEquals(photo, userData("my_icon_url"));
		ImageView header = (ImageView) info.findViewById(R.id.img_header);
		// A created-from-resource id of -1 means the header no longer shows the default resource
		// icon but the loaded picture.
		idleUntil("picture on the profile", () -> shadowOf(header.getDrawable()).getCreatedFromResId() == -1);
	}
}
