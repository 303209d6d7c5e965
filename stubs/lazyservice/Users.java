// Stand-in for the backend's user centre (part of LazyServiceStandIn): accounts, codes, passwords, profile,
// Alipay binding, balance and its records, withdrawals, recharges, system messages and crash reports.
package lazyservice;

import static lazyservice.LazyServiceStandIn.fail;
import static lazyservice.LazyServiceStandIn.ok;
import static lazyservice.LazyServiceStandIn.route;

import lazyservice.LazyServiceStandIn.Req;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

final class Users {

	static class User {
		int id;
		String tel, password, name, photo, payPassword, alipay, realName, pushToken;
		int balance, earned;
		final List<Record> records = new ArrayList<Record>();
		final List<Message> messages = new ArrayList<Message>();
	}

	/** A balance change; type is MoneyRecorderAdapter's fundchangeType, status 1 = credit. */
	static class Record {
		int type, amount, status;
		long time;
	}

	static class Message {
		int id;
		String text;
		long time;
	}

	static class Recharge {
		int userId, amount;
		boolean paid;
	}

	static final Map<Integer, User> USERS = new LinkedHashMap<Integer, User>();
	static final Map<Integer, Message> MESSAGES = new HashMap<Integer, Message>();
	static final Map<String, String> CODES = new HashMap<String, String>();
	static final Map<String, Integer> TICKETS = new HashMap<String, Integer>();
	static final List<Recharge> RECHARGES = new ArrayList<Recharge>();
	static final List<String> LOGS = new ArrayList<String>();
	private static final SecureRandom RANDOM = new SecureRandom();
	private static int nextUser, nextMessage;

	static void routes() {
		route("/app/usercenter/sendMessage", Users::sendMessage);
		route("/app/usercenter/registUser", Users::register);
		route("/app/usercenter/userLogin", Users::login);
		route("/app/usercenter/exitLoginVip", Users::logout);
		route("/app/usercenter/udateToken", Users::pushToken);
		route("/app/usercenter/updateUserPassword", Users::resetPassword);
		route("/app/usercenter/updateUserLoginPasswordVip", Users::changePassword);
		route("/app/usercenter/updateUserNameVip", Users::changeName);
		route("/app/usercenter/updateUserPhotoVip", Users::changePhoto);
		route("/app/usercenter/userInfoVip", Users::info);
		route("/app/usercenter/userAccountBindingStateVip", Users::bindingState);
		route(Pattern.compile("/app/usercenter/bingDingUserAlipay(\\d+)Vip"), Users::bindAlipay);
		route(Pattern.compile("/app/usercenter/bingDingUserAlipayPassword(\\d+)Vip"), Users::setPayPassword);
		route("/app/usercenter/updateAlipayTixianPasswordVip", Users::changePayPassword);
		route("/app/usercenter/backAlipayTixianPasswordVip", Users::resetPayPassword);
		route(Pattern.compile("/app/usercenter/beginWithdrawals(\\d+)Vip"), Users::beginWithdrawal);
		route(Pattern.compile("/app/usercenter/withdrawals(\\d+)Vip"), Users::withdraw);
		route("/app/usercenter/rechargeVip", Users::recharge);
		route("/app/usercenter/getUserCaptionChangeRecordVip", Users::records);
		route("/app/usercenter/myInfomationVip", Users::messages);
		route("/app/usercenter/findUserInfoMassageDetailVip", Users::message);
		route("/app/usercenter/logger", Users::logger);
	}

	static User user(String id) {
		try {
			return USERS.get(Integer.parseInt(id.trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** The asking user: the token sent, else the session cookie set at login (calls that send no token). */
	static User asker(Req r) {
		User u = user(r.get("token"));
		return u != null || r.cookieUser == null ? u : user(r.cookieUser);
	}

	/** The token's user when the id glued into the path is his own, else null. */
	static User owner(Req r) {
		User u = user(r.get("token"));
		return u != null && r.path.group(1).equals(u.id + "") ? u : null;
	}

	static User byTel(String tel) {
		for (User u : USERS.values()) {
			if (u.tel.equals(tel)) {
				return u;
			}
		}
		return null;
	}

	static void change(User u, int type, int amount) {
		Record rec = new Record();
		rec.type = type;
		rec.amount = Math.abs(amount);
		rec.status = amount > 0 ? 1 : 0;
		rec.time = System.currentTimeMillis();
		u.records.add(0, rec);
		u.balance += amount;
		if (type == 3) {
			u.earned += amount;
		}
	}

	/** A system message (messageState 2) to a user. */
	static void message(int userId, String text) {
		Message m = new Message();
		m.id = ++nextMessage;
		m.text = text;
		m.time = System.currentTimeMillis();
		USERS.get(userId).messages.add(0, m);
		MESSAGES.put(m.id, m);
	}

	static int payRecharge(int userId) {
		for (Recharge rc : RECHARGES) {
			if (rc.userId == userId && !rc.paid) {
				rc.paid = true;
				change(USERS.get(userId), 1, rc.amount);
				return rc.amount;
			}
		}
		return 0;
	}

	private static boolean sixDigits(String s) {
		return s.matches("\\d{6}");
	}

	private static JSONObject sendMessage(Req r) throws Exception {
		String tel = r.get("telphene");
		if (tel.isEmpty()) {
			return fail("手机号码不能为空");
		}
		if (r.num("sendType") == 1 && byTel(tel) != null) {
			return fail("手机号码已被注册");
		}
		if (r.num("sendType") == 2 && byTel(tel) == null) {
			return fail("手机号码未被注册");
		}
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		CODES.put(tel, code);
		return ok().put("object", code).put("msg", "验证码已发送");
	}

	private static JSONObject register(Req r) throws Exception {
		String tel = r.get("userTel");
		String password = r.get("userPassword");
		if (tel.isEmpty() || password.isEmpty()) {
			return fail("请填写完整信息");
		}
		if (byTel(tel) != null) {
			return fail("手机号码已被注册");
		}
		if (!r.get("coadeNumber").equals(CODES.get(tel))) {
			return fail("验证码错误");
		}
		CODES.remove(tel);
		User u = new User();
		u.id = ++nextUser;
		u.tel = tel;
		u.password = password;
		u.name = r.get("userName").isEmpty() ? tel : r.get("userName");
		USERS.put(u.id, u);
		return ok().put("object", u.id + "");
	}

	private static JSONObject login(Req r) throws Exception {
		User u = byTel(r.get("userTel"));
		if (u == null || !u.password.equals(r.get("userPassword"))) {
			return fail(101, "用户名或密码错误");
		}
		r.setCookie = "lazytoken=" + u.id + "; Path=/";
		return ok().put("object", u.id + ",0");
	}

	private static JSONObject logout(Req r) throws Exception {
		User u = user(r.get("token"));
		if (u == null) {
			return fail("用户不存在");
		}
		u.pushToken = null;
		r.setCookie = "lazytoken=; Path=/; Expires=Thu, 01 Jan 1970 00:00:00 GMT";
		return ok();
	}

	private static JSONObject pushToken(Req r) throws Exception {
		User u = user(r.get("userId"));
		if (u == null) {
			return fail("用户不存在");
		}
		u.pushToken = r.get("userToken");
		return ok();
	}

	private static JSONObject resetPassword(Req r) throws Exception {
		User u = byTel(r.get("tel"));
		if (u == null) {
			return fail("手机号码未被注册");
		}
		if (!r.get("coadeNumber").equals(CODES.get(u.tel))) {
			return fail("验证码错误");
		}
		if (r.get("password").isEmpty()) {
			return fail("请输入密码!");
		}
		CODES.remove(u.tel);
		u.password = r.get("password");
		return ok();
	}

	private static JSONObject changePassword(Req r) throws Exception {
		User u = user(r.get("token"));
		if (u == null) {
			return fail("用户不存在");
		}
		if (!u.password.equals(r.get("oldPassword"))) {
			return fail(101, "原密码错误");
		}
		if (r.get("newPassword").isEmpty()) {
			return fail("请输入密码!");
		}
		u.password = r.get("newPassword");
		return ok();
	}

	private static JSONObject changeName(Req r) throws Exception {
		User u = user(r.get("token"));
		if (u == null) {
			return fail("用户不存在");
		}
		if (r.get("userName").isEmpty()) {
			return fail("昵称不能为空");
		}
		u.name = r.get("userName");
		return ok();
	}

	private static JSONObject changePhoto(Req r) throws Exception {
		User u = user(r.get("token"));
		String field = r.fileField();
		if (u == null || field == null) {
			return fail(u == null ? "用户不存在" : "请选择图片");
		}
		u.photo = LazyServiceStandIn.save("photo", r.files.get(field), r.fileNames.get(field));
		return ok().put("object", u.photo);
	}

	/** Public profile of userId; phone, balance and earnings only to the user himself. */
	private static JSONObject info(Req r) throws Exception {
		User u = user(r.get("userId"));
		if (u == null) {
			return fail("用户不存在");
		}
		int[] stars = Tasks.stars(u.id);
		JSONObject o = new JSONObject().put("userName", u.name).put("totalRepot", Tasks.reportsAgainst(u.id))
				.put("userSpeedStar", stars[0]).put("userAttitudeStar", stars[1]).put("userPaymentStar", stars[2]);
		if (u.photo != null) {
			o.put("userPhoto", u.photo);
		}
		if (r.get("token").equals(u.id + "")) {
			o.put("userTel", u.tel).put("userCaptal", u.balance).put("userGetCaptal", u.earned);
		}
		return ok().put("object", o);
	}

	/** object: 1 Alipay bound / 0 not; object2: 1 pay password set, 2 not set, -1 no Alipay yet; object3 "account,realName". */
	private static JSONObject bindingState(Req r) throws Exception {
		User u = user(r.get("token"));
		if (u == null) {
			return fail("用户不存在");
		}
		JSONObject reply = ok().put("object", u.alipay != null ? 1 : 0)
				.put("object2", u.alipay == null ? -1 : u.payPassword != null ? 1 : 2);
		if (u.alipay != null) {
			reply.put("object3", u.alipay + "," + u.realName);
		}
		return reply;
	}

	private static JSONObject bindAlipay(Req r) throws Exception {
		User u = owner(r);
		if (u == null) {
			return fail("用户不存在");
		}
		if (r.get("alipayaccout").isEmpty() || r.get("realName").isEmpty()) {
			return fail("请输入完整信息!");
		}
		u.alipay = r.get("alipayaccout");
		u.realName = r.get("realName");
		return ok();
	}

	private static JSONObject setPayPassword(Req r) throws Exception {
		User u = owner(r);
		if (u == null) {
			return fail("用户不存在");
		}
		if (u.payPassword != null) {
			return fail("交易密码已设置");
		}
		if (!sixDigits(r.get("payPassword"))) {
			return fail("请设置6位交易密码!");
		}
		u.payPassword = r.get("payPassword");
		return ok();
	}

	private static JSONObject changePayPassword(Req r) throws Exception {
		User u = user(r.get("token"));
		if (u == null || u.payPassword == null) {
			return fail(u == null ? "用户不存在" : "尚未设置交易密码");
		}
		if (!u.payPassword.equals(r.get("oldPassword"))) {
			return fail(101, "原交易密码错误");
		}
		if (!sixDigits(r.get("newPassword"))) {
			return fail("请输入6位交易密码！");
		}
		u.payPassword = r.get("newPassword");
		return ok();
	}

	private static JSONObject resetPayPassword(Req r) throws Exception {
		User u = user(r.get("token"));
		if (u == null) {
			return fail("用户不存在");
		}
		if (!r.get("sms").equals(CODES.get(u.tel))) {
			return fail("验证码错误");
		}
		if (!sixDigits(r.get("newPassword"))) {
			return fail("请输入6位交易密码！");
		}
		CODES.remove(u.tel);
		u.payPassword = r.get("newPassword");
		return ok();
	}

	/** A one-time ticket for the next withdrawal call. */
	private static JSONObject beginWithdrawal(Req r) throws Exception {
		User u = owner(r);
		if (u == null) {
			return fail("用户不存在");
		}
		String ticket = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
		TICKETS.put(ticket, u.id);
		return ok().put("object", ticket);
	}

	private static JSONObject withdraw(Req r) throws Exception {
		User u = owner(r);
		if (u == null) {
			return fail("用户不存在");
		}
		Integer ticketUser = TICKETS.remove(r.get("cache"));
		if (ticketUser == null || ticketUser != u.id) {
			return fail("操作已失效，请重试");
		}
		if (u.payPassword == null || !u.payPassword.equals(r.get("paypassword"))) {
			return fail(101, "交易密码错误");
		}
		if (u.alipay == null) {
			return fail("请先绑定支付宝");
		}
		int amount = r.num("amount");
		if (amount <= 0 || amount > u.balance) {
			return fail(amount <= 0 ? "请输入正确的金额" : "余额不足");
		}
		change(u, 9, -amount);
		return ok();
	}

	/** The payment side: the order stays unpaid and nothing is credited until a test calls markRechargePaid. */
	private static JSONObject recharge(Req r) throws Exception {
		User u = user(r.get("token"));
		if (u == null) {
			return fail("用户不存在");
		}
		int amount = r.num("amount");
		if (amount <= 0) {
			return fail("请输入正确的金额");
		}
		Recharge rc = new Recharge();
		rc.userId = u.id;
		rc.amount = amount;
		RECHARGES.add(rc);
		return fail("支付未完成，S币未到账");
	}

	private static JSONObject records(Req r) throws Exception {
		User u = user(r.get("token"));
		if (u == null) {
			return fail("用户不存在");
		}
		JSONArray list = new JSONArray();
		for (Record rec : u.records) {
			list.put(new JSONObject().put("time", rec.time + "").put("fundchangeType", rec.type)
					.put("fundchangeAmount", rec.amount + "").put("fundchangeStatus", rec.status));
		}
		return ok().put("object", list);
	}

	/** Newest first: the app pairs this list by index with its own read flags. */
	private static JSONObject messages(Req r) throws Exception {
		User u = user(r.get("token"));
		if (u == null) {
			return fail("用户不存在");
		}
		JSONArray list = new JSONArray();
		for (Message m : u.messages) {
			list.put(new JSONObject().put("messageId", m.id).put("time", m.time).put("messageCount", m.text).put("messageState", 2));
		}
		return ok().put("list", list);
	}

	private static JSONObject message(Req r) throws Exception {
		Message m = MESSAGES.get(r.num("messageId"));
		if (m == null) {
			return fail("消息不存在");
		}
		return ok().put("object", new JSONObject().put("time", m.time).put("messageCount", m.text));
	}

	private static JSONObject logger(Req r) throws Exception {
		LOGS.add(r.get("type") + "\n" + r.get("loggerCount"));
		return ok();
	}
}
