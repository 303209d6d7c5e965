/*
 * Robolectric tests that drive the account screens end to end against the server started before
 * each test: registration with an SMS code, login with IM login, forgotten login and pay
 * passwords, password change, logout, settings with night mode, stored location, cache size and
 * clearing, sharing, the intro and about screens and the crash report. TestSupport helpers open
 * screens, type, click, idle until a condition holds and read toasts, dialogs and user data; each
 * test registers a fresh phone number, so accounts never clash between tests.
 */
package com.prirara.application.lazytask;

import static com.prirara.application.lazytask.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirara.application.lazytask.base.BaseActivity;
import com.prirara.application.lazytask.ui.*;
import com.prirara.application.lazytask.util.FileUtils;
import com.prirara.application.lazytask.util.IM.IMInitHelper;
import com.prirara.application.lazytask.util.MyCatchExceptionHandler;
import com.prirara.application.lazytask.util.internet.MyHttp;
import com.yuntongxun.ecsdk.ECDevice;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Register, log in, passwords, log out, settings, cache, share, intro/about and the crash report. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@After
	public void tearDown() {
		TestSupport.finish();
	}

	@Before
	public void setUp() {
		startServer();
	}

	/** The code the stand-in sent for the screen's last request (as the user reads it from the SMS). */
	private static String code(Activity screen) {
		// Reads the private getVcode field, the code answered for the last request; it stays null
		// until the reply arrives, which is why tests idle until it is set.
		return ReflectionHelpers.getField(screen, "getVcode");
	}

	private static int loginStatus(String phone, String password) throws Exception {
		// Logs in straight through the service without any screen; the tests read 100 as accepted
		// and 101 as refused.
		return new JSONObject(post("/app/usercenter/userLogin", "userTel", phone, "userPassword", password))
				.getInt("statusCode");
	}

	private static MoreActivity more(Activity info) throws Exception {
		// Opens the settings screen from the profile's more button and returns the activity it
		// started.
		click(info, R.id.btn_more);
		return (MoreActivity) next(info);
	}

	@Test
	public void registerThenLogsInByItself() throws Exception {
		String phone = newPhone();
		RegisterFirstActivity first = open(RegisterFirstActivity.class);
		type(first, R.id.regist_f_phone_edt, phone);
		click(first, R.id.txt_register_getvcode);
		idleUntil("code", () -> "请查收验证码!".equals(toast()));
		// the countdown thread posts its first second on its own
		idleUntil("countdown", () -> "60秒后重试!".equals(text(first, R.id.txt_register_getvcode)));
		// While the countdown runs, the get-code button can't be pressed again.
		assertFalse(first.findViewById(R.id.txt_register_getvcode).isClickable());
		type(first, R.id.edit_register_vcode, code(first));
		((CheckBox) first.findViewById(R.id.regist_read_ckb)).setChecked(true);
		click(first, R.id.btn_register_next);
		// With a right code and the terms ticked, the first step finishes at once, without idling.
		assertTrue(first.isFinishing());

		Activity second = next(first);
		assertTrue(second instanceof RegisterSecondActivity);
		type(second, R.id.register_psd_edt, "secret1");
		type(second, R.id.register_repsd_edt, "secret1");
		click(second, R.id.register_submit);
		idleUntil("registered", second::isFinishing);
		assertEquals("注册成功!", toast());
		// The account exists with the chosen password before the automatic login is checked.
		assertEquals(100, loginStatus(phone, "secret1"));

		// Registration hands over to LoginActivity, which logs in with the new account without any
		// typing and then opens the profile.
		Activity login = next(second);
		assertTrue(login instanceof LoginActivity);
		idleUntil("login", login::isFinishing);
		assertEquals("登录成功!", toast());
		assertEquals("true", userData("my_islogin"));
		assertTrue(next(login) instanceof InformationActivity);
	}

	@Test
	public void registerRefusesBadPhoneCodeTermsAndPasswords() throws Exception {
		String phone = newPhone();
		RegisterFirstActivity first = open(RegisterFirstActivity.class);
		click(first, R.id.txt_register_getvcode);
		assertEquals("手机号码不能为空", toast());
		type(first, R.id.regist_f_phone_edt, "1390000");
		click(first, R.id.txt_register_getvcode);
		assertEquals("请填写正确的手机号码", toast());
		type(first, R.id.regist_f_phone_edt, phone);
		click(first, R.id.txt_register_getvcode);
		idleUntil("code", () -> code(first) != null);
		click(first, R.id.btn_register_next);
		assertEquals("请输入验证码！", toast());
		// Picks a code sure to differ from the real one: 111111 when the real one is 000000,
		// otherwise 000000.
		type(first, R.id.edit_register_vcode, code(first).equals("000000") ? "111111" : "000000");
		click(first, R.id.btn_register_next);
		assertEquals("验证码错误！", toast());
		type(first, R.id.edit_register_vcode, code(first));
		click(first, R.id.btn_register_next);
		// The terms box is checked only after the code, so it is the last refusal of this screen.
		assertEquals("请阅读并同意使用条款和隐私政策！", toast());
		assertFalse(first.isFinishing());

		((CheckBox) first.findViewById(R.id.regist_read_ckb)).setChecked(true);
		click(first, R.id.btn_register_next);
		Activity second = next(first);
		click(second, R.id.register_submit);
		assertEquals("请输入密码!", toast());
		type(second, R.id.register_psd_edt, "12345");
		type(second, R.id.register_repsd_edt, "12345");
		click(second, R.id.register_submit);
		assertEquals("密码长度必须在6-13位!", toast());
		type(second, R.id.register_psd_edt, "secret1");
		type(second, R.id.register_repsd_edt, "secret2");
		click(second, R.id.register_submit);
		assertEquals("两次密码不一致!", toast());
		// Gives any stray request time to land, then proves no account was made: logging in with
		// the password is refused.
		idle(500);
		assertFalse(second.isFinishing());
		assertEquals(101, loginStatus(phone, "secret1"));
	}

	@Test
	public void loginKeepsUserAndLogsIntoIm() throws Exception {
		String phone = newPhone();
		String id = register(phone, "secret1");
		assertTrue(login(phone, "secret1") instanceof InformationActivity);
		assertEquals("登录成功!", toast());
		assertEquals(id, userData("my_user_id"));
		assertEquals("true", userData("my_islogin"));
		// Login also initialises the IM SDK under the new user's id.
		assertTrue(ECDevice.isInitialized());
		assertEquals(id, IMInitHelper.USER_ID);

		// logintype 1 (from a task screen): back to that screen, no profile
		LoginActivity again = open(LoginActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("logintype", 1));
		type(again, R.id.login_name, phone);
		type(again, R.id.login_password, "secret1");
		click(again, R.id.btn_login_submit);
		idleUntil("login", again::isFinishing);
		// No activity follows this login, since logintype 1 only closes the login screen.
		assertNull(next(again));
	}

	@Test
	public void loginRefusesEmptyFieldsAndWrongPassword() throws Exception {
		String phone = newPhone();
		register(phone, "secret1");
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.login_name, phone);
		click(login, R.id.btn_login_submit);
		assertEquals("用户名或密码不能为空!", toast());
		type(login, R.id.login_password, "secret2");
		click(login, R.id.btn_login_submit);
		idleUntil("refusal", () -> "用户名或密码错误".equals(toast()));
		assertFalse(login.isFinishing());
		// A refused login writes neither key; both still read as "null".
		assertEquals("null", userData("my_islogin"));
		assertEquals("null", userData("my_user_id"));
	}

	@Test
	public void forgotPasswordSetsNewLoginPassword() throws Exception {
		String phone = newPhone();
		register(phone, "secret1");
		LoginActivity login = open(LoginActivity.class);
		click(login, R.id.txt_login_forgot);
		Activity forgot = next(login);
		type(forgot, R.id.edit_forgotpwd_phone, newPhone());
		click(forgot, R.id.txt_forgotpwd_getvcode);
		// An unknown number gets a dialog instead of a code; confirming it empties the phone field
		// and closes the dialog.
		idleUntil("unknown user", () -> "该用户不存在!".equals(dialogText()));
		dialogOk();
		assertEquals("", text(forgot, R.id.edit_forgotpwd_phone));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		type(forgot, R.id.edit_forgotpwd_phone, phone);
		click(forgot, R.id.txt_forgotpwd_getvcode);
		idleUntil("code", () -> code(forgot) != null);
		type(forgot, R.id.edit_forgotpwd_vcode, code(forgot).equals("000000") ? "111111" : "000000");
		click(forgot, R.id.btn_forgotpwd_next);
		assertEquals("验证码错误!", toast());
		type(forgot, R.id.edit_forgotpwd_vcode, code(forgot));
		click(forgot, R.id.btn_forgotpwd_next);

		Activity change = next(forgot);
		assertTrue(change instanceof ChangePasswordActivity);
		type(change, R.id.new_psd_edt, "12345");
		type(change, R.id.new_repsd_edt, "12345");
		click(change, R.id.new_submit);
		// This screen's too-short message differs from registration's, though both refuse five
		// characters.
		assertEquals("密码字符数不足!", toast());
		type(change, R.id.new_psd_edt, "secret2");
		type(change, R.id.new_repsd_edt, "secret3");
		click(change, R.id.new_submit);
		assertEquals("两次密码不一致!", toast());
		type(change, R.id.new_psd_edt, "secret2");
		type(change, R.id.new_repsd_edt, "secret2");
		click(change, R.id.new_submit);
		idleUntil("changed", change::isFinishing);
		assertEquals("修改密码成功!", toast());
		// A successful change also closes the forgot-password screen behind it.
		assertTrue(forgot.isFinishing());
		// The old password is now refused and the new one reaches the profile.
		assertEquals(101, loginStatus(phone, "secret1"));
		assertTrue(login(phone, "secret2") instanceof InformationActivity);
	}

	@Test
	public void forgotPayPasswordSetsNewSixDigits() throws Exception {
		String phone = newPhone();
		String id = register(phone, "secret1");
		// Sets a first pay password through the service, so the pay screen has one to replace; the
		// path carries the user id.
		post("/app/usercenter/bingDingUserAlipayPassword" + id + "Vip", "token", id, "payPassword", "123456");
		login(phone, "secret1");
		ChangePaypsdActivity changePay = open(ChangePaypsdActivity.class);
		click(changePay, R.id.change_paypsd_lose);
		Activity forgot = next(changePay);
		// Reached from the pay screen, the phone field holds the logged-in number and can't be
		// edited.
		assertEquals(phone, text(forgot, R.id.edit_forgotpwd_phone));
		assertFalse(forgot.findViewById(R.id.edit_forgotpwd_phone).isEnabled());
		click(forgot, R.id.txt_forgotpwd_getvcode);
		idleUntil("code", () -> code(forgot) != null);
		type(forgot, R.id.edit_forgotpwd_vcode, code(forgot));
		click(forgot, R.id.btn_forgotpwd_next);

		Activity change = next(forgot);
		type(change, R.id.new_psd_edt, "6543210");
		// The pay field keeps six digits: typing 6543210 leaves 654321.
		assertEquals("654321", text(change, R.id.new_psd_edt));
		type(change, R.id.new_repsd_edt, "654321");
		click(change, R.id.new_submit);
		idleUntil("changed", change::isFinishing);
		assertEquals("修改交易密码成功!", toast());
		assertTrue(forgot.isFinishing());
		// The service takes 654321 as the old pay password, so the new one was saved.
		assertEquals(100, new JSONObject(post("/app/usercenter/updateAlipayTixianPasswordVip", "token", id,
				"oldPassword", "654321", "newPassword", "111111")).getInt("statusCode"));
	}

	@Test
	public void changeLoginPasswordFromAccountManagement() throws Exception {
		String phone = newPhone();
		register(phone, "secret1");
		Activity info = login(phone, "secret1");
		click(info, R.id.img_header);
		Activity manage = next(info);
		click(manage, R.id.manage_rela_2);
		ChangePsdActivity change = (ChangePsdActivity) next(manage);
		// Step one only checks that the old password field is filled.
		click(change, R.id.change_psd_next);
		assertEquals("请输入原密码!", toast());

		type(change, R.id.change_psd_old, "wrong99");
		click(change, R.id.change_psd_next);
		// Even a wrong old password moves on to the new-password step after a short delay; the
		// service checks it only on submit.
		idle(700);
		assertEquals(android.view.View.VISIBLE, change.findViewById(R.id.change_psd_rel_2).getVisibility());
		type(change, R.id.change_psd_new_1, "12345");
		type(change, R.id.change_psd_new_2, "12345");
		click(change, R.id.change_psd_submit);
		// The limit here is 6-12 characters, unlike registration's 6-13.
		assertEquals("密码长度必须在6-12位!", toast());
		type(change, R.id.change_psd_new_1, "secret2");
		type(change, R.id.change_psd_new_2, "secret3");
		click(change, R.id.change_psd_submit);
		assertEquals("两次密码不一致!", toast());
		type(change, R.id.change_psd_new_1, "secret2");
		type(change, R.id.change_psd_new_2, "secret2");
		click(change, R.id.change_psd_submit);
		idleUntil("wrong old password", () -> "原密码错误".equals(toast()));
		// A refused old password sends the screen back to step one with that field emptied, and
		// the stored password stays as it was.
		assertEquals(android.view.View.VISIBLE, change.findViewById(R.id.change_psd_rel_1).getVisibility());
		assertEquals("", text(change, R.id.change_psd_old));
		assertEquals(100, loginStatus(phone, "secret1"));

		type(change, R.id.change_psd_old, "secret1");
		click(change, R.id.change_psd_next);
		idle(700);
		type(change, R.id.change_psd_new_1, "secret2");
		type(change, R.id.change_psd_new_2, "secret2");
		click(change, R.id.change_psd_submit);
		idleUntil("changed", change::isFinishing);
		assertEquals("修改成功!", toast());
		assertEquals(101, loginStatus(phone, "secret1"));
		assertEquals(100, loginStatus(phone, "secret2"));
	}

	@Test
	public void logoutClosesProfileAndSettings() throws Exception {
		String phone = newPhone();
		register(phone, "secret1");
		Activity info = login(phone, "secret1");
		MoreActivity more = more(info);
		click(more, R.id.more_unlogin_imgb);
		assertEquals("确定退出登录?", dialogText());
		dialogOk();
		idleUntil("logout", more::isFinishing);
		// Logout also finishes the profile behind settings, stores "false" as the login flag,
		// empties the user id and shuts the IM SDK down.
		assertTrue(info.isFinishing());
		assertEquals("false", userData("my_islogin"));
		assertEquals("", userData("my_user_id"));
		assertFalse(ECDevice.isInitialized());
	}

	@Test
	public void settingsAreKeptAndNightModeRepaintsOpenScreens() throws Exception {
		String phone = newPhone();
		register(phone, "secret1");
		Activity info = login(phone, "secret1");
		MoreActivity more = more(info);
		int[] boxes = {R.id.check_1, R.id.check_2, R.id.check_3, R.id.check_4, R.id.check_5};
		int[] states = {R.id.check_2_state, R.id.check_3_state, R.id.check_4_state, R.id.check_5_state};
		// Starting state of each of the five boxes; the loop clicks each once to flip it.
		boolean[] before = {false, false, true, true, false};
		for (int i = 0; i < boxes.length; i++) {
			assertEquals(before[i], ((CheckBox) more.findViewById(boxes[i])).isChecked());
			more.findViewById(boxes[i]).performClick();
		}
		idle(300);
		android.content.SharedPreferences setting = RuntimeEnvironment.getApplication()
				.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// The five flipped boxes are saved in the setting preferences under readType, taskPlay,
		// getLocation, notification and noAnnoyance.
		assertTrue(setting.getBoolean("readType", false) && setting.getBoolean("taskPlay", false)
				&& !setting.getBoolean("getLocation", true) && !setting.getBoolean("notification", true)
				&& setting.getBoolean("noAnnoyance", false));
		assertEquals(R.drawable.moon, shadowOf(((ImageView) more.findViewById(R.id.check_1_state)).getDrawable())
				.getCreatedFromResId());
		// Each label reads "on" when its box is checked: boxes 2 and 5 went from off to on, 3 and
		// 4 from on to off.
		assertEquals("on off off on", text(more, states[0]) + " " + text(more, states[1]) + " "
				+ text(more, states[2]) + " " + text(more, states[3]));
		// Night mode repaints the root view of every open screen, the profile behind settings
		// included.
		int dark = more.getResources().getColor(R.color.theme_dark);
		assertEquals(dark, ((ColorDrawable) ((BaseActivity) info).view.getBackground()).getColor());
		assertEquals(dark, ((ColorDrawable) more.view.getBackground()).getColor());

		more.findViewById(R.id.check_1).performClick();
		idle(300);
		// Turning night mode off paints the screen behind white again.
		assertEquals(0xffffffff, ((ColorDrawable) ((BaseActivity) info).view.getBackground()).getColor());
		// A new settings screen reads the saved values back: boxes 2-5 stay flipped and night mode
		// is off.
		MoreActivity reopened = open(MoreActivity.class);
		for (int i = 1; i < boxes.length; i++) {
			assertEquals(!before[i], ((CheckBox) reopened.findViewById(boxes[i])).isChecked());
		}
		assertFalse(((CheckBox) reopened.findViewById(R.id.check_1)).isChecked());
	}

	/** The device's geocoder: under Robolectric none answers, so this one names the place. */
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			Address a = new Address(Locale.CHINA);
			a.setLocality("武汉市");
			a.setSubLocality("洪山区");
			a.setAddressLine(0, "湖北省武汉市洪山区珞喻路1037号");
			return Arrays.asList(a);
		}
	}

	@Test
	@Config(shadows = DeviceGeocoder.class)
	public void locationSwitchStoresTheDevicesPlace() throws Exception {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(30.51);
		here.setLongitude(114.41);
		here.setTime(System.currentTimeMillis());
		// GPS is enabled with a known fix, so a location request has a place to report.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		MoreActivity more = open(MoreActivity.class);
		assertEquals("on", text(more, R.id.check_3_state));
		// Two clicks turn location off and back on; the test then waits until a latitude is
		// stored.
		more.findViewById(R.id.check_3).performClick();
		more.findViewById(R.id.check_3).performClick();
		idleUntil("location", () -> !"null".equals(userData("userLatitude")));
		// Stored strings are the fix's coordinates followed by the geocoder's locality,
		// sub-locality and first address line.
		assertEquals("30.51 114.41 武汉市 洪山区 湖北省武汉市洪山区珞喻路1037号",
				userData("userLatitude") + " " + userData("userLongitude") + " " + userData("userCity") + " "
						+ userData("userdISTRICT") + " " + userData("userAddress"));
		assertEquals("on", text(more, R.id.check_3_state));
	}

	@Test
	public void cacheSizeIsShownAndClearingEmptiesTheFolder() throws Exception {
		File picture = new File(FileUtils.CACHE_FILE_DIR + "image/picture");
		// Empties the cache folder first, children before parents through the reverse sort, so the
		// size shown comes from the one file alone.
		if (new File(FileUtils.CACHE_FILE_DIR).exists()) {
			java.nio.file.Files.walk(new File(FileUtils.CACHE_FILE_DIR).toPath()).sorted(java.util.Comparator.reverseOrder())
					.forEach(path -> path.toFile().delete());
		}
		picture.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// 3 * 1024 = 3072 bytes shows as "3KB": 3072 / 1024.0 = 3.0, and the #.# pattern drops
			// the zero decimal.
			out.write(new byte[3 * 1024]);
		}
		MoreActivity more = open(MoreActivity.class);
		assertEquals("3KB", text(more, R.id.more_filesize_txt));
		click(more, R.id.more_catch_clear);
		// Clearing updates the label at once and removes the file; a new screen also reads 0B.
		assertEquals("0B", text(more, R.id.more_filesize_txt));
		assertFalse(picture.exists());
		assertEquals("0B", text(open(MoreActivity.class), R.id.more_filesize_txt));
	}

	@Test
	public void eachShareButtonHandsTitleTextAndLinkOn() throws Exception {
		MoreActivity more = open(MoreActivity.class);
		click(more, R.id.btn_weichat);
		// With no app able to take a text share, a share button reports failure.
		assertEquals(" 分享失败啦", toast());

		ResolveInfo chat = new ResolveInfo();
		chat.activityInfo = new ActivityInfo();
		chat.activityInfo.packageName = "com.example.chat";
		chat.activityInfo.name = "com.example.chat.ShareActivity";
		// Registers one activity for text/plain sends, so each share has a target.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), chat);
		String link = MyHttp.SERVERS_ADD + "/weixin/especially";
		for (int button : new int[] {R.id.btn_weichat, R.id.btn_weichatF, R.id.btn_qq, R.id.btn_sina}) {
			click(more, button);
			assertEquals("   分享成功\n你太明智了！", toast());
			// The started intent carries the real send intent in EXTRA_INTENT, as a chooser intent
			// does.
			Intent send = shadowOf(more).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals("「干啥」奇葩排行榜 ", send.getStringExtra(Intent.EXTRA_SUBJECT));
			assertEquals("听说这个任性的组织，出现了新奇葩！是啥币土豪，还是超强任务？[点击这里，强势围观]\n" + link,
					send.getStringExtra(Intent.EXTRA_TEXT));
		}
		// The shared link must also open on the server.
		new URL(link).openStream().close();
	}

	@Test
	public void introShowsLightOrDarkPictureAndAboutTheVersion() throws Exception {
		MoreActivity more = open(MoreActivity.class);
		click(more, R.id.function_introduction);
		Activity intro = next(more);
		// Intro shows the light picture by default and the _02 picture once night mode is on.
		assertEquals(R.drawable.gongnengjieshao,
				shadowOf(((ImageView) intro.findViewById(R.id.intro_img)).getDrawable()).getCreatedFromResId());
		more.findViewById(R.id.check_1).performClick();
		click(more, R.id.function_introduction);
		intro = next(more);
		assertEquals(R.drawable.gongnengjieshao_02,
				shadowOf(((ImageView) intro.findViewById(R.id.intro_img)).getDrawable()).getCreatedFromResId());

		click(more, R.id.about_lazy);
		Activity about = next(more);
		String version = more.getPackageManager().getPackageInfo(more.getPackageName(), 0).versionName;
		// About shows the versionName after "V ".
		assertEquals("V " + version, text(about, R.id.about_version));
	}

	@Test
	public void crashShowsWarningAndReportReachesLoggerBeforeExit() throws Exception {
		Activity about = open(AboutActivity.class);
		// a screen's worker thread dies: the version text is no number
		String report = crash(() -> Integer.parseInt(text(about, R.id.about_version)));
		// The report begins with the platform label and the exception class and carries
		// VersionName=1.0.
		assertTrue(report, report.startsWith("安卓\njava.lang.NumberFormatException") && report.contains("VersionName=1.0"));
		// a thread that dies in its own first frame leaves a trace of under four frames
		report = crash(() -> {
			throw new IllegalStateException("short");
		});
		assertTrue(report, report.startsWith("安卓\njava.lang.IllegalStateException: short\n"));
	}

	/** A worker thread dies of the crash; returns the report the warning's button sends before the process ends. */
	private static String crash(Runnable crash) throws Exception {
		// Counts the reports in lazyservice.Users.LOGS before the crash, so the new report is the
		// entry at that index.
		List<?> logs = ReflectionHelpers.getStaticField(Class.forName("lazyservice.Users"), "LOGS");
		int before = logs.size();
		// the handler ends the process from the crashing thread too, if it finds the warning not showing yet
		System.setSecurityManager(new SecurityManager() {
			// Every permission check passes; only an exit becomes a SecurityException, which hands
			// control back to the test when the report button ends the process.
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		// earlier holds the last dialog from before the crash, so the loop waits for a new one.
		Dialog warning = null, earlier = ShadowDialog.getLatestDialog();
		try {
			Thread worker = new Thread(crash);
			worker.start();
			worker.join();
			// the warning runs on its own looper thread: wait for this crash's own warning without running the
			// main one beside it, and without reading its views while that thread still builds them
			long deadline = System.currentTimeMillis() + 10000;
			while (ShadowDialog.getLatestDialog() == earlier || !ShadowDialog.getLatestDialog().isShowing()
					|| !("警  告!".equals(dialogText())
					&& ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).hasOnClickListeners())) {
				assertTrue("warning shown", System.currentTimeMillis() < deadline);
				Thread.sleep(20);
			}
			warning = ShadowDialog.getLatestDialog();
			assertEquals("程序正在崩溃！",
					((TextView) warning.findViewById(R.id.dialog_content_2)).getText().toString());
			try {
				warning.findViewById(R.id.dialog_ok).performClick();
				// Getting here means clicking OK did not end the process, which fails the test.
				throw new AssertionError("the process goes on");
			} catch (SecurityException exit) {
				// at this moment the process ends
				assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
				// Exactly one report arrived before the exit.
				assertEquals(before + 1, logs.size());
				return (String) logs.get(before);
			}
		} finally {
			// Restores the default security manager, so exits are no longer intercepted after this
			// crash.
			System.setSecurityManager(null);
			if (warning != null) {
				// the warning's own looper thread would outlive the test
				Handler handler = ReflectionHelpers.getField(warning, "mHandler");
				handler.post(warning::dismiss);
				handler.getLooper().quitSafely();
				handler.getLooper().getThread().join();
			}
			// Resets the handler singleton's dialog and gathered text, so the next crash builds
			// its report from nothing.
			ReflectionHelpers.setField(MyCatchExceptionHandler.getInstance(), "dialog", null);
			ReflectionHelpers.setField(MyCatchExceptionHandler.getInstance(), "errorContent", "");
		}
	}
}
