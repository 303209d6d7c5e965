package com.prirara.application.lazytask;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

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
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			sleep(5);
		}
	}

	/** Runs the main looper until the condition holds, or fails after ten seconds. */
	public static void idleUntil(String what, Callable<Boolean> condition) throws Exception {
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
		return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	/** Follows each screen that the shown one starts until none starts another. */
	public static Activity settle(Activity activity) throws Exception {
		Activity next;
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
		return "139" + String.format("%08d", ++phones);
	}

	/** Makes an account on the stand-in with the code it sends, as the register screens do; returns its user id. */
	public static String register(String phone, String password) throws Exception {
		String code = new org.json.JSONObject(post("/app/usercenter/sendMessage", "telphene", phone, "sendType", "1"))
				.getString("object");
		return new org.json.JSONObject(post("/app/usercenter/registUser", "userTel", phone, "userPassword", password,
				"coadeNumber", code)).getString("object");
	}

	/** Logs in through the login screen and returns the screen it opened afterwards. */
	public static Activity login(String phone, String password) throws Exception {
		Activity login = open(com.prirara.application.lazytask.ui.LoginActivity.class);
		type(login, R.id.login_name, phone);
		type(login, R.id.login_password, password);
		click(login, R.id.btn_login_submit);
		idleUntil("login", login::isFinishing);
		return next(login);
	}

	/** Posts a form to the stand-in as the app does and returns its JSON reply. */
	public static String post(String path, String... keyValues) throws Exception {
		StringBuilder body = new StringBuilder();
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
			return in.useDelimiter("\\A").next();
		}
	}
}
