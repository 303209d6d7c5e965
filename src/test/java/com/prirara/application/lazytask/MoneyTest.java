/*
 * Robolectric tests for the money screens: binding a payout account and setting a pay password
 * through the UI, changing or resetting that password, and recharging and then withdrawing. Each
 * test starts the backend and registers a fresh phone number. It then checks both what the screens
 * show (toasts, visibility, text) and what the backend reports through direct posts. The helpers
 * bound, bindState and payPassword reach the backend directly, so a test can skip screens that
 * another test already walks through, or confirm their effect. manage logs in and opens the
 * account screen, waiting until the binding state has loaded.
 */
package com.prirara.application.lazytask;

import static com.prirara.application.lazytask.MineTest.again;
import static com.prirara.application.lazytask.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.prirara.application.lazytask.ui.BuyLazyBActivity1;
import com.prirara.application.lazytask.ui.ChangePasswordActivity;
import com.prirara.application.lazytask.ui.ChangePaypsdActivity;
import com.prirara.application.lazytask.ui.ForgotPasswordActivity;
import com.prirara.application.lazytask.ui.PayPsdActivity;
import com.prirara.application.lazytask.ui.SetPaypsdActivity;
import com.prirara.application.lazytask.ui.SettingPsdActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import lazyservice.LazyServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class MoneyTest {

	static final String ALIPAY = "lan@example.com";
	/**
	 * Both are set again in setUp for every test. me is the id that register returns, and the
	 * direct posts send it as both the id and the token.
	 */
	String phone, me;

	@After
	public void tearDown() {
		// Paired with setUp's startServer, so every test ends through TestSupport before the next
		// one starts.
		TestSupport.finish();
	}

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		// A new number per test gives each test an empty account; the recharge test relies on this
		// when it expects a starting balance of 0.
		phone = TestSupport.newPhone();
		me = TestSupport.register(phone, MineTest.PSD);
	}

	/** Alipay bound and pay password 123456 set on the stand-in, as the first test does through the screens. */
	void bound() throws Exception {
		// The user id is put into the path, ahead of the "Vip" suffix, and is also passed as the
		// id and token fields.
		post("/app/usercenter/bingDingUserAlipay" + me + "Vip", "id", me, "token", me, "alipayaccout", ALIPAY,
				"realName", "蓝天");
		// The later tests depend on this exact password, 123456: one changes it, the other
		// withdraws with it.
		post("/app/usercenter/bingDingUserAlipayPassword" + me + "Vip", "token", me, "payPassword", "123456");
	}

	JSONObject bindState() throws Exception {
		// Returns the raw reply. The first test reads object3 as "account,name" and object2 as 1
		// once a pay password is set.
		return new JSONObject(post("/app/usercenter/userAccountBindingStateVip", "token", me));
	}

	/**
	 * Tests a password by asking to change it to itself. statusCode 100 means the old password
	 * matched, and the stored password stays as it was.
	 */
	boolean payPassword(String password) throws Exception {
		return new JSONObject(post("/app/usercenter/updateAlipayTixianPasswordVip", "token", me, "oldPassword",
				password, "newPassword", password)).getInt("statusCode") == 100;
	}

	Activity manage() throws Exception {
		Activity info = login(phone, MineTest.PSD);
		click(info, R.id.img_header);
		Activity manage = next(info);
		// manage_rela_4 gets its listener only after the binding state arrives, so a click before
		// that would do nothing.
		idleUntil("binding state", () -> manage.findViewById(R.id.manage_rela_4).hasOnClickListeners());
		return manage;
	}

	@Test
	public void alipayIsBoundAndPayPasswordSetTwice() throws Exception {
		Activity manage = manage();
		// Before binding, the account text is empty and the pay-password row has no listener, so a
		// password can't be set yet.
		assertEquals("", text(manage, R.id.manage_alipay_txt));
		assertFalse(manage.findViewById(R.id.manage_rela_3).hasOnClickListeners());
		click(manage, R.id.manage_rela_4);
		Activity bind = next(manage);
		assertTrue(bind instanceof SettingPsdActivity);
		type(bind, R.id.setting_zhifubao_edit, ALIPAY);
		click(bind, R.id.bind_submit_btn);
		// With the account typed but no real name, submit is refused locally.
		assertEquals("请输入完整信息!", toast());
		type(bind, R.id.setting_name_edit, "蓝天");
		click(bind, R.id.bind_submit_btn);
		idleUntil("bound", bind::isFinishing);
		assertEquals("修改成功！", toast());
		// Confirms that the backend stored the account and the name joined by a comma.
		assertEquals(ALIPAY + ",蓝天", bindState().getString("object3"));
		again(manage);
		assertEquals(ALIPAY, text(manage, R.id.manage_alipay_txt));

		click(manage, R.id.manage_rela_3);
		Activity set = next(manage);
		assertTrue(set instanceof SetPaypsdActivity);
		click(set, R.id.set_paypsd_next);
		assertEquals("请设置交易密码!", toast());
		// A 5-digit password is refused, because exactly 6 digits are required.
		type(set, R.id.set_paypsd_edit_1, "12345");
		click(set, R.id.set_paypsd_next);
		assertEquals("请设置6位交易密码!", toast());
		// The first pass confirms with 654321, which doesn't match, so step 1 (rel_1) stays
		// visible. The second pass confirms with 123456, which matches, so rel_1 is hidden and the
		// screen goes on to finish.
		for (String again : new String[] {"654321", "123456"}) {
			type(set, R.id.set_paypsd_edit_1, "123456");
			click(set, R.id.set_paypsd_next);
			// Gives the screen time to switch to the confirm step (rel_2) before its visibility is
			// checked.
			idle(600);
			assertEquals(View.VISIBLE, set.findViewById(R.id.set_paypsd_rel_2).getVisibility());
			type(set, R.id.set_paypsd_edit_2, again);
			click(set, R.id.set_paypsd_submit);
			assertEquals(again.equals("123456") ? View.GONE : View.VISIBLE,
					set.findViewById(R.id.set_paypsd_rel_1).getVisibility());
		}
		// The mismatch toast from the first pass is looked up in ShadowToast's history, because
		// later toasts came after it.
		assertTrue(ShadowToast.showedToast("两次密码不一致，请重新输入！"));
		idleUntil("pay password set", set::isFinishing);
		assertEquals("设置交易密码成功！", toast());
		// object2 becomes 1 once a pay password exists.
		assertEquals(1, bindState().getInt("object2"));
		assertTrue(payPassword("123456"));
	}

	/** Opens the change screen from the account screen and gives it the old password. */
	static Activity changePay(Activity manage, String old) throws Exception {
		// Once a pay password exists, this row opens ChangePaypsdActivity. Each call opens a new
		// screen, and the earlier ones are left open.
		click(manage, R.id.manage_rela_3);
		Activity change = next(manage);
		type(change, R.id.change_paypsd_old, old);
		click(change, R.id.change_paypsd_next);
		// Gives the screen time to move from the old-password step to the new-password step
		// (rel_2).
		idle(600);
		return change;
	}

	@Test
	public void payPasswordIsChangedWithTheOldOneOrResetByCode() throws Exception {
		bound();
		Activity manage = manage();
		// manage only waits for rela_4, but the listener on rela_3 depends on the pay-password
		// state, so it is awaited on its own.
		idleUntil("pay password state", () -> manage.findViewById(R.id.manage_rela_3).hasOnClickListeners());
		Activity change = changePay(manage, "");
		assertTrue(change instanceof ChangePaypsdActivity);
		assertEquals("请输入原密码!", toast());
		assertEquals(View.GONE, change.findViewById(R.id.change_paypsd_rel_2).getVisibility());
		// Any 6-digit old password moves on to the next step. The old password is checked only on
		// submit, so 111111 later gives the wrong-old-password toast.
		change = changePay(manage, "111111");
		assertEquals(View.VISIBLE, change.findViewById(R.id.change_paypsd_rel_2).getVisibility());
		// Each row is the new password, its confirmation, and the expected toast: 5 digits
		// refused, mismatch, wrong old password (111111), and finally success.
		String[][] inputs = {{"22222", "22222", "请输入6位交易密码！"}, {"222222", "333333", "两次密码不一致!"},
				{"222222", "222222", "原交易密码错误"}, {"222222", "222222", "交易密码修改成功！"}};
		for (String[] input : inputs) {
			// The identity check picks the last row. Before it runs, the test confirms the refused
			// attempt left the screen open and the password unchanged, then reopens the screen
			// with the correct old password.
			if (input == inputs[3]) {
				assertFalse(change.isFinishing());
				assertTrue(payPassword("123456"));
				change = changePay(manage, "123456");
			}
			type(change, R.id.change_paypsd_new_1, input[0]);
			type(change, R.id.change_paypsd_new_2, input[1]);
			click(change, R.id.change_paypsd_submit);
			// The reply comes from the backend, so the test waits for the expected toast instead
			// of reading the toast at once.
			idleUntil(input[2], () -> input[2].equals(toast()));
		}
		assertTrue(change.isFinishing());
		assertTrue(payPassword("222222"));

		click(manage, R.id.manage_rela_3);
		change = next(manage);
		// The forgot link closes the change screen and opens the reset flow, with the account's
		// phone number filled in and locked.
		click(change, R.id.change_paypsd_lose);
		assertTrue(change.isFinishing());
		Activity forgot = next(change);
		assertTrue(forgot instanceof ForgotPasswordActivity);
		assertEquals(phone, text(forgot, R.id.edit_forgotpwd_phone));
		assertFalse(forgot.findViewById(R.id.edit_forgotpwd_phone).isEnabled());
		click(forgot, R.id.txt_forgotpwd_getvcode);
		idleUntil("code", () -> "请查收验证码!".equals(toast()));
		type(forgot, R.id.edit_forgotpwd_vcode, "abc");
		click(forgot, R.id.btn_forgotpwd_next);
		assertEquals("验证码错误!", toast());
		// The code is read from the activity's getVcode field, so no SMS is involved.
		type(forgot, R.id.edit_forgotpwd_vcode, ReflectionHelpers.getField(forgot, "getVcode"));
		click(forgot, R.id.btn_forgotpwd_next);
		Activity reset = next(forgot);
		assertTrue(reset instanceof ChangePasswordActivity);
		type(reset, R.id.new_psd_edt, "444444");
		type(reset, R.id.new_repsd_edt, "444444");
		click(reset, R.id.new_submit);
		idleUntil("reset", reset::isFinishing);
		assertEquals("修改交易密码成功!", toast());
		// Finishing the reset also finishes the forgot screen, and the new password 444444 is now
		// in effect.
		assertTrue(forgot.isFinishing());
		assertTrue(payPassword("444444"));
	}

	@Test
	public void rechargeStaysUnpaidUntilPaidAndWithdrawTakesTheAmount() throws Exception {
		// The account is bound first so that the withdraw screen can show it.
		bound();
		Activity info = login(phone, MineTest.PSD);
		click(info, R.id.info_buy);
		Activity buy = next(info);
		assertTrue(buy instanceof BuyLazyBActivity1);
		assertEquals("0", text(buy, R.id.buy_balance_txt));
		click(buy, R.id.buy_recharge_btn);
		assertEquals("请输入S币数量!", toast());
		type(buy, R.id.buy_count_edit, "30");
		click(buy, R.id.buy_recharge_btn);
		// Without payment, the recharge is left unpaid, and the balance stays 0 both on screen and
		// on the backend.
		idleUntil("recharge reply", () -> "支付未完成，S币未到账".equals(toast()));
		again(buy);
		assertEquals("0", text(buy, R.id.buy_balance_txt));
		assertEquals(0, balance(me));
		// Marks the user's pending recharge as paid. The call returns the new balance, 30.
		assertEquals(30, LazyServiceStandIn.markRechargePaid(Integer.parseInt(me)));
		again(buy);
		assertEquals("30", text(buy, R.id.buy_balance_txt));

		type(buy, R.id.buy_count_edit, "50");
		// 50 is more than the balance of 30, so the withdrawal is refused and no screen opens.
		click(buy, R.id.buy_withdraw_btn);
		assertEquals("余额不足!", toast());
		assertNull(next(buy));
		type(buy, R.id.buy_count_edit, "12");
		click(buy, R.id.buy_withdraw_btn);
		Activity pay = next(buy);
		assertTrue(pay instanceof PayPsdActivity);
		idleUntil("bound account", () -> text(pay, R.id.pay_psd_ali_txt).equals(ALIPAY));
		// A short password is refused locally. A wrong 6-digit one (000000) goes to the backend
		// and is refused there, and the balance stays 30.
		type(pay, R.id.pay_psd_edit, "123");
		click(pay, R.id.pay_psd_submit);
		assertEquals("请输入正确的交易密码", toast());
		type(pay, R.id.pay_psd_edit, "000000");
		click(pay, R.id.pay_psd_submit);
		idleUntil("refused", () -> "交易密码错误".equals(toast()));
		assertEquals(30, balance(me));
		type(pay, R.id.pay_psd_edit, "123456");
		click(pay, R.id.pay_psd_submit);
		idleUntil("withdrawn", pay::isFinishing);
		assertEquals("操作成功！", toast());
		// 30 minus the 12 withdrawn leaves 18.
		assertEquals(18, balance(me));
		again(buy);
		assertEquals("18", text(buy, R.id.buy_balance_txt));
		click(buy, R.id.btn_finish);
		again(info);
		assertEquals("18", text(info, R.id.txt_info_lazy_balance));
		// The info screen and the stored user data both show the new balance.
		assertEquals("18", userData("my_money"));
		click(info, R.id.info_money_rela);
		ListView list = (ListView) next(info).findViewById(R.id.moneyrecorder_list);
		// There are two records, the recharge and the withdrawal. The first row shows the
		// withdrawal as type 提现 with amount -12.
		idleUntil("records", () -> list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("提现-12", text(row, R.id.item_mon_type_txt) + text(row, R.id.item_mon_count_txt));
	}
}
