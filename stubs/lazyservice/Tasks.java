// Stand-in for the backend's tasks (part of LazyServiceStandIn): publishing, the list, detail, likes, reports,
// comments, hand-ups, appointing, completion, evaluations, cancel and append, the board and the share pages.
package lazyservice;

import static lazyservice.LazyServiceStandIn.fail;
import static lazyservice.LazyServiceStandIn.ok;
import static lazyservice.LazyServiceStandIn.page;
import static lazyservice.LazyServiceStandIn.route;

import lazyservice.LazyServiceStandIn.Req;
import lazyservice.Users.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

final class Tasks {

	/** state 1 open for hand-ups, 2 acceptor appointed, 3 done, 4 cancelled; payType 1 pay first, 2 pay after. */
	static class Task {
		int id, userId, reward, payType, state = 1, acceptor;
		long time;
		String title, file, latitude, longitude, address, likeAddress;
		boolean publisherDone, acceptorDone;
		final Set<Integer> likes = new HashSet<Integer>();
		final Set<Integer> reporters = new HashSet<Integer>();
		final Map<Integer, HandUp> handUps = new LinkedHashMap<Integer, HandUp>();
		final List<Comment> comments = new ArrayList<Comment>();
	}

	static class HandUp {
		String file, audioTime;
	}

	static class Comment {
		int id, taskId, userId;
		String text;
		long time;
		final Set<Integer> likes = new HashSet<Integer>();
	}

	static class Evaluation {
		int taskId, author, target;
		boolean ofPublisher;
		double speed, attitude, payment;
		String text;
		long time;
	}

	static final Map<Integer, Task> TASKS = new LinkedHashMap<Integer, Task>();
	static final Map<Integer, Comment> COMMENTS = new LinkedHashMap<Integer, Comment>();
	static final List<Evaluation> EVALUATIONS = new ArrayList<Evaluation>();
	private static int nextTask, nextComment;

	static void routes() {
		route("/app/task/releaseTaskVip", Tasks::publish);
		route("/app/task/tasklist", Tasks::list);
		route("/app/task/taskDeatilInformationLoc", Tasks::detail);
		route("/app/task/appreciateTaskVip", Tasks::like);
		route("/app/report/reportUserTaskVip", Tasks::report);
		route("/app/task/commentTaskVip", Tasks::comment);
		route("/app/task/taskCommentLoc", Tasks::comments);
		route("/app/task/coumentAppreciateVip", Tasks::likeComment);
		route("/app/task/raiseHandsVip", Tasks::handUp);
		route("/app/task/userCollectionTaskList", Tasks::handUps);
		route("/app/transaction/appointUserServiceVip", Tasks::appoint);
		route("/app/task/removerRaiseHands", Tasks::exclude);
		route("/app/transaction/taskorderInfoVip", Tasks::order);
		route("/app/transaction/accepttaskcompleteVip", Tasks::done);
		route("/app/transaction/userCommentVip", Tasks::evaluate);
		route("/app/usercenter/findMyCommectVip", Tasks::taskEvaluations);
		route("/app/usercenter/findbeginUserCoument", r -> evaluations(r, true));
		route("/app/usercenter/findUserCoument", r -> evaluations(r, false));
		route(Pattern.compile("/app/transaction/refundManagement(\\d+)Vip"), Tasks::cancel);
		route("/app/task/addTaskMoneyVip", Tasks::append);
		route("/app/task/findTaskFile", Tasks::taskFile);
		route("/app/usercenter/userTaskVip", Tasks::userTasks);
		route("/app/usercenter/userraiseHandsVip", Tasks::userHandUps);
		route("/app/task/wonderfulFlower", Tasks::wonderful);
		route("/app/task/barrageCoument", Tasks::barrage);
	}

	static Task task(String id) {
		try {
			return TASKS.get(Integer.parseInt(id.trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Rounded star averages (speed, attitude, payment) of the evaluations a user received. */
	static int[] stars(int userId) {
		double[] sum = new double[3];
		int n = 0;
		for (Evaluation e : EVALUATIONS) {
			if (e.target == userId) {
				sum[0] += e.speed;
				sum[1] += e.attitude;
				sum[2] += e.payment;
				n++;
			}
		}
		return n == 0 ? new int[3] : new int[] {(int) Math.round(sum[0] / n), (int) Math.round(sum[1] / n), (int) Math.round(sum[2] / n)};
	}

	static int reportsAgainst(int userId) {
		int n = 0;
		for (Task t : TASKS.values()) {
			n += t.userId == userId ? t.reporters.size() : 0;
		}
		return n;
	}

	private static String date(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}

	private static Evaluation evaluation(Task t, int author) {
		for (Evaluation e : EVALUATIONS) {
			if (e.taskId == t.id && e.author == author) {
				return e;
			}
		}
		return null;
	}

	/** The keys the task lists, the board and the detail read. */
	private static JSONObject row(Task t, Req r) throws Exception {
		User u = Users.USERS.get(t.userId);
		JSONObject o = new JSONObject().put("taskId", t.id).put("taskcount", t.title).put("taskTime", t.time + "")
				.put("showDate", date(t.time)).put("taskState", t.state).put("taskFilePath", r.url(t.file))
				.put("taskReward", t.reward).put("taskpayType", t.payType).put("taskLatitude", t.latitude)
				.put("taskLongitude", t.longitude).put("taskUserid", t.userId).put("userName", u.name)
				.put("userPaymentStar", stars(t.userId)[2]).put("raisehandsNumber", t.handUps.size())
				.put("coumentNumber", t.comments.size());
		if (u.photo != null) {
			o.put("userPhoto", u.photo);
		}
		return o;
	}

	private static JSONObject publish(Req r) throws Exception {
		User u = Users.user(r.get("token"));
		if (u == null) {
			return fail("请先登录!");
		}
		if (r.get("taskcount").isEmpty()) {
			return fail("请输入标题!");
		}
		Task t = new Task();
		t.reward = r.num("taskReward");
		t.payType = r.get("taskpayType").equals("2") ? 2 : 1;
		if (t.reward <= 0) {
			return fail("请输入悬赏S币!");
		}
		if (t.payType == 1 && u.balance < t.reward) {
			return fail("S币余额不足，请先充值");
		}
		t.id = ++nextTask;
		t.userId = u.id;
		t.time = System.currentTimeMillis();
		t.title = r.get("taskcount");
		t.latitude = r.get("taskLatitude");
		t.longitude = r.get("taskLongitude");
		t.address = r.get("taskAddress");
		t.likeAddress = r.get("taskLikeAddress");
		if (r.files.containsKey("file")) {
			t.file = LazyServiceStandIn.save("task", r.files.get("file"), r.fileNames.get("file"));
		}
		TASKS.put(t.id, t);
		if (t.payType == 1) {
			Users.change(u, 2, -t.reward);
		}
		return ok();
	}

	/** Open tasks; requestType 1 newest, 2 nearest to longitude/latitude, 3 highest reward, 4 owner's stars. */
	private static JSONObject list(final Req r) throws Exception {
		final int sort = r.num("requestType");
		final Map<Task, Double> distance = new HashMap<Task, Double>();
		List<Task> open = new ArrayList<Task>();
		for (Task t : TASKS.values()) {
			if (t.state == 1) {
				open.add(0, t);
				try {
					distance.put(t, km(Double.parseDouble(r.get("latitude")), Double.parseDouble(r.get("longitude")),
							Double.parseDouble(t.latitude), Double.parseDouble(t.longitude)));
				} catch (NumberFormatException e) {
					// no coordinates on one side: no distance
				}
			}
		}
		if (sort == 2) {
			open.sort(Comparator.comparing((Task t) -> distance.containsKey(t) ? distance.get(t) : Double.MAX_VALUE));
		} else if (sort == 3) {
			open.sort(Comparator.comparing((Task t) -> -t.reward));
		} else if (sort == 4) {
			open.sort(Comparator.comparing((Task t) -> -stars(t.userId)[2]));
		}
		return page(ok(), open, r.num("curPage"), t -> distance.containsKey(t)
				? row(t, r).put("distance", Math.round(distance.get(t) * 100) / 100.0) : row(t, r));
	}

	private static double km(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(a));
	}

	/** collectionStatus 2 = liked and reporType 1 = reported, by the asking user. */
	private static JSONObject detail(Req r) throws Exception {
		Task t = task(r.get("taskID"));
		if (t == null) {
			return fail("任务不存在");
		}
		User u = Users.asker(r);
		boolean liked = u != null && t.likes.contains(u.id);
		boolean reported = u != null && t.reporters.contains(u.id);
		return ok().put("object", row(t, r).put("collectionStatus", liked ? 2 : 1).put("reporType", reported ? 1 : 0));
	}

	private static JSONObject like(Req r) throws Exception {
		User u = Users.asker(r);
		Task t = task(r.get("taskId"));
		if (u == null || t == null) {
			return fail(u == null ? "请先登录!" : "任务不存在");
		}
		return t.likes.add(u.id) ? ok() : fail(101, "已经赞过了");
	}

	private static JSONObject report(Req r) throws Exception {
		User u = Users.user(r.get("token"));
		Task t = task(r.get("taskId"));
		if (u == null || t == null) {
			return fail(u == null ? "请先登录!" : "任务不存在");
		}
		if (t.userId == u.id) {
			return fail("不能举报自己的任务");
		}
		return t.reporters.add(u.id) ? ok() : fail(101, "已经举报过了");
	}

	private static JSONObject comment(Req r) throws Exception {
		User u = Users.user(r.get("token"));
		Task t = task(r.get("taskId"));
		if (u == null || t == null) {
			return fail(u == null ? "请先登录!" : "任务不存在");
		}
		if (r.get("taskReviewCount").isEmpty()) {
			return fail("评论内容不能为空!");
		}
		Comment c = new Comment();
		c.id = ++nextComment;
		c.taskId = t.id;
		c.userId = u.id;
		c.text = r.get("taskReviewCount");
		c.time = System.currentTimeMillis();
		t.comments.add(0, c);
		COMMENTS.put(c.id, c);
		return ok();
	}

	/** Newest first; isappreciate 1 = liked by the asking user (token, else the session cookie). */
	private static JSONObject comments(Req r) throws Exception {
		Task t = task(r.get("taskID"));
		if (t == null) {
			return fail("任务不存在");
		}
		final User asker = Users.asker(r);
		return page(ok(), t.comments, r.num("curPage"), c -> {
			User u = Users.USERS.get(c.userId);
			JSONObject o = new JSONObject().put("userId", c.userId).put("taskId", c.taskId).put("taskReviewCount", c.text)
					.put("time", date(c.time)).put("username", u.name).put("taskReviewId", c.id)
					.put("isappreciate", asker != null && c.likes.contains(asker.id) ? 1 : 0).put("communtNumber", c.likes.size());
			return u.photo != null ? o.put("userPhoto", u.photo) : o;
		});
	}

	private static JSONObject likeComment(Req r) throws Exception {
		User u = Users.asker(r);
		Comment c = COMMENTS.get(r.num("taskReviewId"));
		if (u == null || c == null) {
			return fail(u == null ? "请先登录!" : "评论不存在");
		}
		return c.likes.add(u.id) ? ok() : fail(101, "已经赞过了");
	}

	/** One voice hand-up per user, not on one's own task, only while the task is open. */
	private static JSONObject handUp(Req r) throws Exception {
		User u = Users.user(r.get("token"));
		Task t = task(r.get("taskid"));
		String field = r.fileField();
		if (u == null || t == null) {
			return fail(u == null ? "请先登录!" : "任务不存在");
		}
		if (t.userId == u.id) {
			return fail("不能对自己的任务举手");
		}
		if (t.state != 1) {
			return fail("该任务已选定接受人");
		}
		if (t.handUps.containsKey(u.id)) {
			return fail(101, "你已经举过手了");
		}
		HandUp h = new HandUp();
		h.audioTime = r.get("audioTime");
		if (field != null) {
			h.file = LazyServiceStandIn.save("handup", r.files.get(field), r.fileNames.get(field));
		}
		t.handUps.put(u.id, h);
		return ok();
	}

	private static JSONObject handUps(Req r) throws Exception {
		Task t = task(r.get("taskID"));
		if (t == null) {
			return fail("任务不存在");
		}
		JSONArray list = new JSONArray();
		for (Map.Entry<Integer, HandUp> e : t.handUps.entrySet()) {
			User u = Users.USERS.get(e.getKey());
			JSONObject o = new JSONObject().put("userId", u.id).put("username", u.name).put("audioTime", e.getValue().audioTime);
			if (u.photo != null) {
				o.put("userPhoto", u.photo);
			}
			if (e.getValue().file != null) {
				o.put("filepath", r.url(e.getValue().file));
			}
			list.put(o);
		}
		return ok().put("list", list);
	}

	/** The task's publisher, asking about his own open task, else null. */
	private static Task ownOpenTask(Req r, String key) {
		Task t = task(r.get(key));
		return t != null && (t.userId + "").equals(r.get("token")) && t.state == 1 ? t : null;
	}

	private static JSONObject appoint(Req r) throws Exception {
		Task t = ownOpenTask(r, "taskId");
		if (t == null) {
			return fail("只能在自己未选定接受人的任务中选择");
		}
		int userId = r.num("userId");
		if (!t.handUps.containsKey(userId)) {
			return fail("该用户没有举手");
		}
		t.state = 2;
		t.acceptor = userId;
		Users.message(userId, "你举手的任务「" + t.title + "」选定了你为接受人，完成后记得点done确认哦!");
		return ok();
	}

	/** filePath is not used: ChatActivity may send the task's voice there instead of the hand-up's. */
	private static JSONObject exclude(Req r) throws Exception {
		Task t = ownOpenTask(r, "taskId");
		if (t == null) {
			return fail("只能在自己未选定接受人的任务中操作");
		}
		int userId = r.num("userId");
		if (t.handUps.remove(userId) == null) {
			return fail("该用户没有举手");
		}
		Users.message(userId, "你举手的任务「" + t.title + "」不符合要求，你已被移出举手列表");
		return ok();
	}

	/** object: the other party; threedate: the asker's done confirmation, secnedate: the other party's. */
	private static JSONObject order(Req r) throws Exception {
		Task t = task(r.get("taskId"));
		String me = r.get("token");
		if (t == null || t.acceptor == 0 || !me.equals(t.userId + "") && !me.equals(t.acceptor + "")) {
			return fail("订单不存在");
		}
		boolean publisher = me.equals(t.userId + "");
		User other = Users.USERS.get(publisher ? t.acceptor : t.userId);
		return ok().put("object", new JSONObject().put("userId", other.id).put("userName", other.name)
				.put("userPhoto", other.photo == null ? "" : other.photo))
				.put("threedate", (publisher ? t.publisherDone : t.acceptorDone) ? 1 : 0)
				.put("secnedate", (publisher ? t.acceptorDone : t.publisherDone) ? 1 : 0);
	}

	/** Each party confirms; with both the task is done (state 3) and the reward goes to the acceptor. */
	private static JSONObject done(Req r) throws Exception {
		Task t = task(r.get("taskId"));
		String me = r.get("token");
		if (t == null || t.state != 2 || !me.equals(t.userId + "") && !me.equals(t.acceptor + "")) {
			return fail("任务不在进行中");
		}
		boolean publisher = me.equals(t.userId + "");
		if (publisher ? t.publisherDone : t.acceptorDone) {
			return fail(101, "你已经确认过了");
		}
		User owner = Users.USERS.get(t.userId);
		User acceptor = Users.USERS.get(t.acceptor);
		if ((publisher ? t.acceptorDone : t.publisherDone)) {
			if (t.payType == 2 && owner.balance < t.reward) {
				return fail("发布人S币余额不足，无法支付悬赏");
			}
			if (t.payType == 2) {
				Users.change(owner, 2, -t.reward);
			}
			Users.change(acceptor, 3, t.reward);
			t.state = 3;
			Users.message(owner.id, "你发布的任务「" + t.title + "」已完成，" + t.reward + "S币已支付给" + acceptor.name);
			Users.message(acceptor.id, "你接受的任务「" + t.title + "」已完成，获得" + t.reward + "S币");
		}
		if (publisher) {
			t.publisherDone = true;
		} else {
			t.acceptorDone = true;
		}
		return ok();
	}

	/** Each party evaluates the other once, after confirming done. */
	private static JSONObject evaluate(Req r) throws Exception {
		Task t = task(r.get("taskId").isEmpty() ? r.get("evaluationTaskId") : r.get("taskId"));
		String me = r.get("token");
		if (t == null || t.acceptor == 0 || !me.equals(t.userId + "") && !me.equals(t.acceptor + "")) {
			return fail("任务不存在");
		}
		boolean publisher = me.equals(t.userId + "");
		if (!(publisher ? t.publisherDone : t.acceptorDone)) {
			return fail("请先确认任务完成");
		}
		if (evaluation(t, Integer.parseInt(me)) != null) {
			return fail(101, "你已经评价过了");
		}
		if (r.get("evaluationCount").isEmpty()) {
			return fail("请填写评价内容");
		}
		Evaluation e = new Evaluation();
		e.taskId = t.id;
		e.author = Integer.parseInt(me);
		e.target = publisher ? t.acceptor : t.userId;
		e.ofPublisher = !publisher;
		e.speed = Double.parseDouble(r.get("evaluationSpeedStar"));
		e.attitude = Double.parseDouble(r.get("evaluationAttitudeStar"));
		e.payment = Double.parseDouble(r.get("evaluationPaymentStar"));
		e.text = r.get("evaluationCount");
		e.time = System.currentTimeMillis();
		EVALUATIONS.add(e);
		return ok();
	}

	private static JSONObject evaluationRow(Evaluation e, boolean withAuthor) throws Exception {
		JSONObject o = new JSONObject().put("evaluationCount", e.text).put("evaluationTime", e.time + "")
				.put("evaluationSpeedStar", e.speed).put("evaluationAttitudeStar", e.attitude).put("evaluationPaymentStar", e.payment);
		User author = Users.USERS.get(e.author);
		if (withAuthor) {
			o.put("username", author.name);
			if (author.photo != null) {
				o.put("userPhoto", author.photo);
			}
		}
		return o;
	}

	/** object: the evaluation of the publisher, object2: of the acceptor; each left out while not written. */
	private static JSONObject taskEvaluations(Req r) throws Exception {
		Task t = task(r.get("taskId"));
		if (t == null) {
			return fail("任务不存在");
		}
		JSONObject reply = ok();
		for (Evaluation e : EVALUATIONS) {
			if (e.taskId == t.id) {
				reply.put(e.ofPublisher ? "object" : "object2", evaluationRow(e, false));
			}
		}
		return reply;
	}

	/** Evaluations userId received as publisher (findbeginUserCoument) or as acceptor (findUserCoument), newest first. */
	private static JSONObject evaluations(Req r, boolean asPublisher) throws Exception {
		int userId = r.num("userId");
		JSONArray list = new JSONArray();
		for (int i = EVALUATIONS.size() - 1; i >= 0; i--) {
			Evaluation e = EVALUATIONS.get(i);
			if (e.target == userId && e.ofPublisher == asPublisher) {
				list.put(evaluationRow(e, true));
			}
		}
		return ok().put("list", list);
	}

	/** The publisher cancels his open task (state 4); a reward paid first goes back to him. */
	private static JSONObject cancel(Req r) throws Exception {
		Task t = task(r.path.group(1));
		User u = Users.user(r.get("token"));
		if (t == null || u == null || t.userId != u.id) {
			return fail("任务不存在");
		}
		if (t.state != 1) {
			return fail("任务已选定接受人，不能取消");
		}
		t.state = 4;
		if (t.payType == 1) {
			Users.change(u, 4, t.reward);
		}
		return ok();
	}

	/** The publisher raises the reward of his open or running task; paid first, it leaves his balance now. */
	private static JSONObject append(Req r) throws Exception {
		Task t = task(r.get("taskId"));
		User u = Users.user(r.get("token"));
		if (t == null || u == null || t.userId != u.id || t.state > 2) {
			return fail("只能给自己进行中的任务追加悬赏");
		}
		int amount = r.num("amount");
		if (amount <= 0) {
			return fail("请输入追加的S币");
		}
		if (t.payType == 1) {
			if (u.balance < amount) {
				return fail("S币余额不足，请先充值");
			}
			Users.change(u, 8, -amount);
		}
		t.reward += amount;
		return ok();
	}

	private static JSONObject taskFile(Req r) throws Exception {
		Task t = task(r.get("taskId"));
		return t == null ? fail("任务不存在") : ok().put("object", new JSONObject().put("taskFilePath", r.url(t.file)));
	}

	/** Tasks userId published, newest first; commentype 1 once he evaluated. */
	private static JSONObject userTasks(final Req r) throws Exception {
		final int userId = r.num("userId");
		List<Task> mine = new ArrayList<Task>();
		for (Task t : TASKS.values()) {
			if (t.userId == userId) {
				mine.add(0, t);
			}
		}
		return page(ok(), mine, r.num("curPage"), t -> row(t, r).put("commentype", evaluation(t, userId) != null ? 1 : 0));
	}

	/** Tasks userId raised a hand on, newest first; taskUserStatus 1 for the chosen one. */
	private static JSONObject userHandUps(final Req r) throws Exception {
		final int userId = r.num("userId");
		List<Task> raised = new ArrayList<Task>();
		for (Task t : TASKS.values()) {
			if (t.handUps.containsKey(userId)) {
				raised.add(0, t);
			}
		}
		return page(ok(), raised, r.num("curPage"), t -> row(t, r).put("taskUserStatus", t.acceptor == userId ? 1 : 0)
				.put("commentype", evaluation(t, userId) != null ? 1 : 0));
	}

	/** Tasks ranked by hand-ups (then comments, then newest), with their counts. */
	private static List<Task> ranked() {
		List<Task> all = new ArrayList<Task>();
		for (Task t : TASKS.values()) {
			if (t.state != 4) {
				all.add(0, t);
			}
		}
		all.sort(Comparator.comparing((Task t) -> -t.handUps.size()).thenComparing(t -> -t.comments.size()));
		return all;
	}

	private static JSONObject wonderful(final Req r) throws Exception {
		return page(ok(), ranked(), r.num("curPage"), t -> row(t, r));
	}

	/** The 20 newest comment texts. */
	private static JSONObject barrage(Req r) throws Exception {
		JSONArray list = new JSONArray();
		List<Comment> all = new ArrayList<Comment>(COMMENTS.values());
		for (int i = all.size() - 1; i >= 0 && list.length() < 20; i--) {
			list.put(new JSONObject().put("taskReviewCount", all.get(i).text));
		}
		return ok().put("list", list);
	}

	/** GET /weixin/taskShare?taskId= and /weixin/especially: the pages shared links open. */
	static String sharePage(String path, Req r) {
		StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>干啥</title></head><body>");
		Task t = task(r.get("taskId"));
		if (path.equals("/weixin/taskShare") && t != null) {
			b.append("<h2>").append(html(t.title)).append("</h2><p>").append(html(Users.USERS.get(t.userId).name))
					.append(" · 悬赏 ").append(t.reward).append(" S币 · ").append(date(t.time)).append("</p>");
			if (t.file != null) {
				b.append("<audio controls src=\"").append(r.url(t.file)).append("\"></audio>");
			}
		} else if (path.equals("/weixin/especially")) {
			b.append("<h2>「干啥」奇葩排行榜</h2><ol>");
			for (Task s : ranked().subList(0, Math.min(10, ranked().size()))) {
				b.append("<li>").append(html(s.title)).append(" · 举手 ").append(s.handUps.size())
						.append(" · 评论 ").append(s.comments.size()).append("</li>");
			}
			b.append("</ol>");
		} else {
			b.append("<p>页面不存在</p>");
		}
		return b.append("</body></html>").toString();
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
