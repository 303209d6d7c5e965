package com.prirara.application.lazytask;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.prirara.application.lazytask.util.FileUtils;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import lazyservice.LazyServiceStandIn;

/** Shared by the tests and the start: the backend stand-in, the main looper, screens and users. */
public final class TestSupport {

	/**
	 * Seeding from the clock keeps separate runs from starting at the same number. The value stays
	 * under 100000, so it always fits the eight digits used by newPhone.
	 */
	private static int phones = (int) (System.nanoTime() % 100000);

	private TestSupport() {
	}

	/** Starts the backend stand-in on a free port and points the app's setting at it. */
	public static void startServer() {
		int port = LazyServiceStandIn.start(0);
		System.setProperty("lazytask.server", "http://127.0.0.1:" + port);
	}

	/** Runs the main looper (and its clock) for the given time while background replies come in. */
	public static void idle(long millis) {
		// Each step moves the looper clock 50 ms, so idle(120) runs three steps and covers 150 ms.
		// The 5 ms of real sleep per step gives background threads time to post their replies.
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			sleep(5);
		}
	}

	/**
	 * Ends a test: logs the IM out and lets replies still on their way land while this test's
	 * screens are there, not in the next test's set-up.
	 */
	public static void finish() {
		com.yuntongxun.ecsdk.ECDevice.unInitial();
		idle(500);
	}

	/** Runs the main looper until the condition holds, or fails after ten seconds. */
	public static void idleUntil(String what, Callable<Boolean> condition) throws Exception {
		// The deadline uses the wall clock, not the looper clock, so the ten seconds are real
		// time.
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			sleep(10);
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	public static <T extends Activity> T open(Class<T> cls) {
		return open(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	public static <T extends Activity> T open(Class<T> cls, Intent intent) {
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		idle(100);
		return activity;
	}

	/** Opens the screen that the activity started last, as Android would; null when it started none. */
	public static Activity next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		// This needs an explicit intent, because the screen class is read from its component.
		return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	/** Follows each screen that the shown one starts until none starts another. */
	public static Activity settle(Activity activity) throws Exception {
		Activity next;
		// Each screen gets three seconds of looper time before the check for another started
		// screen.
		idle(3000);
		while ((next = next(activity)) != null) {
			activity = next;
			idle(3000);
		}
		return activity;
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
		idle(100);
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static String userData(String key) {
		return String.valueOf(RuntimeEnvironment.getApplication()
				.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE).getAll().get(key));
	}

	/** A phone number no earlier test has used. */
	public static String newPhone() {
		// The counter is raised before formatting, so phones = 41 gives "13900000042".
		return "139" + String.format("%08d", ++phones);
	}

	/** Makes an account on the stand-in with the code it sends, as the register screens do; returns its user id. */
	public static String register(String phone, String password) throws Exception {
		String code = new JSONObject(post("/app/usercenter/sendMessage", "telphene", phone, "sendType", "1"))
				.getString("object");
		return new JSONObject(post("/app/usercenter/registUser", "userTel", phone, "userPassword", password,
				"coadeNumber", code)).getString("object");
	}

	/** Logs in through the login screen; returns the profile it opens, once that has loaded the user's data. */
	public static Activity login(String phone, String password) throws Exception {
		Activity login = open(com.prirara.application.lazytask.ui.LoginActivity.class);
		type(login, R.id.login_name, phone);
		type(login, R.id.login_password, password);
		click(login, R.id.btn_login_submit);
		// The login screen finishes only after it has started the next screen, so next() finds
		// that screen.
		idleUntil("login", login::isFinishing);
		Activity info = next(login);
		// The phone showing up in USER_DATA marks that the profile's load has completed.
		idleUntil("profile", () -> phone.equals(userData("my_phone_num")));
		return info;
	}

	/** Posts a form to the stand-in as the app does and returns its JSON reply. */
	public static String post(String path, String... keyValues) throws Exception {
		StringBuilder body = new StringBuilder();
		// Arguments come in key/value pairs, and an odd count throws. Only values are URL-encoded,
		// so keys must already be form-safe.
		for (int i = 0; i < keyValues.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
					.append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("lazytask.server")
				+ "/LazyService" + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
			// "\A" makes the whole stream a single token. An empty reply throws
			// NoSuchElementException.
			return in.useDelimiter("\\A").next();
		}
	}

	/** The payment side credits a recharge (as only a test may). */
	public static void fund(String id, int amount) throws Exception {
		// The user id is also passed as the token, as in the other calls here.
		post("/app/usercenter/rechargeVip", "token", id, "amount", amount + "");
		assertEquals(amount, LazyServiceStandIn.markRechargePaid(Integer.parseInt(id)));
	}

	/** The user's S币 on the stand-in. */
	public static int balance(String id) throws Exception {
		return new JSONObject(post("/app/usercenter/userInfoVip", "userId", id, "token", id)).getJSONObject("object")
				.getInt("userCaptal");
	}

	/** Posts a form with one file, as the app's uploads do; returns the JSON reply. */
	public static JSONObject upload(String path, String field, String fileName, String... kv) throws Exception {
		// Field values are written unescaped, so none may contain the boundary.
		String boundary = "b" + System.nanoTime();
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("lazytask.server") + "/LazyService" + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			b.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(kv[i])
					.append("\"\r\n\r\n").append(kv[i + 1]).append("\r\n");
		}
		b.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(field).append("\"; filename=\"")
				.append(fileName).append("\"\r\n\r\nID3data\r\n--").append(boundary).append("--\r\n");
		try (OutputStream out = c.getOutputStream()) {
			out.write(b.toString().getBytes("UTF-8"));
		}
		try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
			return new JSONObject(in.useDelimiter("\\A").next());
		}
	}

	/** Publishes a task with a voice on the stand-in, as the publish screen does; returns its id. */
	public static String publish(String user, String title, int reward, String payType, double lat, double lon) throws Exception {
		// A statusCode of 100 counts as success.
		assertEquals(100, upload("/app/task/releaseTaskVip", "file", "t.mp3", "token", user, "taskcount", title, "taskReward",
				reward + "", "taskpayType", payType, "taskLatitude", lat + "", "taskLongitude", lon + "").getInt("statusCode"));
		// This relies on the first row of page 1 being the task just published.
		return new JSONObject(post("/app/usercenter/userTaskVip", "userId", user, "curPage", "1")).getJSONArray("list")
				.getJSONObject(0).getString("taskId");
	}

	/** user raises a hand on the task; its owner picks chosen (or nobody when null). */
	public static void handUp(String user, String task, String owner, String chosen) throws Exception {
		assertEquals(100, new JSONObject(post("/app/task/raiseHandsVip", "token", user, "taskid", task, "audioTime", "3"))
				.getInt("statusCode"));
		if (chosen != null) {
			post("/app/transaction/appointUserServiceVip", "token", owner, "taskId", task, "userId", chosen);
		}
	}

	/** A microphone that hears a 440 Hz tone at a real one's pace (16 kHz, 16 bit), and a player that knows every clip. */
	public static void fakeAudio() {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			int n;

			@Override
			public int readInByteArray(byte[] buf, int off, int len, boolean blocking) {
				try {
					// At 16 kHz and 2 bytes per sample, 32 bytes last one millisecond, so 3200
					// bytes take 100 ms.
					Thread.sleep(len / 32);
				} catch (InterruptedException e) {
					return 0;
				}
				// Samples are little-endian, low byte first. A trailing odd byte is left unwritten
				// but still counted in len.
				for (int i = off; i + 1 < off + len; i += 2) {
					short s = (short) (8000 * Math.sin(n++ * 2 * Math.PI * 440 / 16000));
					buf[i] = (byte) s;
					buf[i + 1] = (byte) (s >> 8);
				}
				return len;
			}
		});
		// Every clip reports a duration of 1500 ms and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
	}

	/** Holds a view down for a real time (presses are timed by the wall clock); waits till the recording is encoded. */
	public static void hold(View view, long millis) throws Exception {
		// The up event is stamped at t + millis, matching the press length the view measures.
		long t = touch(view, MotionEvent.ACTION_DOWN, SystemClock.uptimeMillis());
		for (long start = System.currentTimeMillis(); System.currentTimeMillis() - start < millis;) {
			idle(50);
		}
		touch(view, MotionEvent.ACTION_UP, t + millis);
		// The raw cache file disappears once encoding ends. The sleep and idle that follow let the
		// result reach the screen.
		idleUntil("encoded", () -> !new File(FileUtils.SOUND_CACHE + "mysound_cache.raw").exists());
		sleep(300);
		idle(300);
	}

	/** A touch on the view at time t (presses are timed by the wall clock); returns t. */
	public static long touch(View view, int action, long t) {
		// Both the down time and the event time are t, and the touch lands at (10, 10) inside the
		// view.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
		return t;
	}

	/** The text of a view on the screen. */
	public static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** The text of a view under parent (a list row, a dialog's window). */
	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The latest dialog's message; null when it has none. */
	public static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// A dialog without dialog_content gives null, the same as no dialog at all.
		TextView content = d == null ? null : (TextView) d.findViewById(R.id.dialog_content);
		return content == null ? null : content.getText().toString();
	}

	/** Presses OK on the latest dialog. */
	public static void dialogOk() {
		// A dialog must have been shown, and it must have a dialog_ok view.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		idle(100);
	}
}
