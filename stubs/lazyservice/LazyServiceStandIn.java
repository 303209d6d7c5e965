// Stand-in for the app's own backend, .../LazyService: an HTTP server on 127.0.0.1 with its data in memory.
// The app calls it when started with -Dlazytask.server=http://127.0.0.1:<port> (see MyHttp.SERVERS_ADD).
package lazyservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every POST under /LazyService answers HTTP 200 with a JSON object: statusCode 100 on success,
 * another code with a msg otherwise. GET /LazyService/&lt;path&gt; serves the uploaded files and the
 * two share pages. All calls run one at a time under this class's lock.
 */
public class LazyServiceStandIn {

	interface Api {
		JSONObject call(Req r) throws Exception;
	}

	interface Row<T> {
		JSONObject of(T item) throws Exception;
	}

	/** One call: its form or multipart fields, uploaded files, the Host it was sent to and the session user. */
	static class Req {
		final Map<String, String> params = new HashMap<String, String>();
		final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		final Map<String, String> fileNames = new HashMap<String, String>();
		String host;
		String cookieUser;
		String setCookie;
		Matcher path;

		String get(String key) {
			String v = params.get(key);
			return v == null ? "" : v.trim();
		}

		int num(String key) {
			return Integer.parseInt(get(key));
		}

		/** The first uploaded file, whatever its field name. */
		String fileField() {
			return files.isEmpty() ? null : files.keySet().iterator().next();
		}

		/** Absolute address of a kept file, as the app plays audio addresses as given. */
		String url(String rel) {
			return rel == null ? "" : "http://" + host + "/LazyService/" + rel;
		}
	}

	static final int PAGE = 10;
	static final Map<String, Api> ROUTES = new HashMap<String, Api>();
	static final Map<Pattern, Api> PATTERNS = new LinkedHashMap<Pattern, Api>();
	static final Map<String, byte[]> FILES = new HashMap<String, byte[]>();
	private static int fileSeq;

	private static HttpServer server;
	private static ExecutorService pool;

	public static void main(String[] args) throws InterruptedException {
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("LazyService stand-in on http://127.0.0.1:" + port + "/LazyService");
		System.out.println("run the app with -Dlazytask.server=http://127.0.0.1:" + port);
		Thread.currentThread().join();
	}

	/** Starts the server on 127.0.0.1 (port 0 = any free port) and returns its port; a running server is kept. */
	public static synchronized int start(int port) {
		if (server == null) {
			if (ROUTES.isEmpty()) {
				Users.routes();
				Tasks.routes();
			}
			try {
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			server.createContext("/LazyService/", LazyServiceStandIn::handle);
			ImCloud.install(server);
			pool = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "LazyService");
				t.setDaemon(true);
				return t;
			});
			server.setExecutor(pool);
			server.start();
		}
		return server.getAddress().getPort();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			pool.shutdownNow();
			server = null;
		}
	}

	/** For tests only: the payment side credits the user's oldest unpaid recharge. Returns the amount, 0 if none. */
	public static synchronized int markRechargePaid(int userId) {
		return Users.payRecharge(userId);
	}

	static void route(String path, Api api) {
		ROUTES.put(path, api);
	}

	static void route(Pattern path, Api api) {
		PATTERNS.put(path, api);
	}

	static JSONObject ok() throws Exception {
		return new JSONObject().put("statusCode", 100);
	}

	static JSONObject fail(int code, String msg) throws Exception {
		return new JSONObject().put("statusCode", code).put("msg", msg);
	}

	static JSONObject fail(String msg) throws Exception {
		return fail(102, msg);
	}

	/** Puts page curPage of all into reply: "list" and "object" {curPage, totalPage}, totalPage at least 1. */
	static <T> JSONObject page(JSONObject reply, List<T> all, int curPage, Row<T> row) throws Exception {
		int totalPage = Math.max(1, (all.size() + PAGE - 1) / PAGE);
		JSONArray list = new JSONArray();
		for (int i = (curPage - 1) * PAGE; i >= 0 && i < all.size() && i < curPage * PAGE; i++) {
			list.put(row.of(all.get(i)));
		}
		return reply.put("object", new JSONObject().put("curPage", curPage).put("totalPage", totalPage)).put("list", list);
	}

	/** Keeps an upload under a new relative path, served back by GET /LazyService/&lt;path&gt;. */
	static String save(String dir, byte[] data, String fileName) {
		String ext = fileName != null && fileName.matches(".*\\.[A-Za-z0-9]{1,5}") ? fileName.substring(fileName.lastIndexOf('.')) : "";
		String rel = "upload/" + dir + "/" + (++fileSeq) + ext;
		FILES.put(rel, data);
		return rel;
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring("/LazyService".length());
			Req r = read(ex);
			if ("GET".equals(ex.getRequestMethod())) {
				synchronized (LazyServiceStandIn.class) {
					if (path.startsWith("/weixin/")) {
						send(ex, 200, "text/html; charset=utf-8", Tasks.sharePage(path, r).getBytes(StandardCharsets.UTF_8));
					} else {
						byte[] data = FILES.get(path.substring(1));
						String type = URLConnection.guessContentTypeFromName(path);
						if (path.endsWith(".mp3")) {
							type = "audio/mpeg";
						}
						send(ex, data == null ? 404 : 200, type == null ? "application/octet-stream" : type, data == null ? new byte[0] : data);
					}
				}
				return;
			}
			JSONObject reply;
			synchronized (LazyServiceStandIn.class) {
				reply = call(path, r);
			}
			if (r.setCookie != null) {
				ex.getResponseHeaders().add("Set-Cookie", r.setCookie);
			}
			send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static JSONObject call(String path, Req r) {
		try {
			Api api = ROUTES.get(path);
			for (Map.Entry<Pattern, Api> e : PATTERNS.entrySet()) {
				Matcher m = e.getKey().matcher(path);
				if (api == null && m.matches()) {
					r.path = m;
					api = e.getValue();
				}
			}
			return api == null ? fail(104, "接口不存在") : api.call(r);
		} catch (NumberFormatException e) {
			return new JSONObject(Map.of("statusCode", 103, "msg", "参数错误"));
		} catch (Exception e) {
			return new JSONObject(Map.of("statusCode", 500, "msg", "服务器错误: " + e));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Reads the query string and a form-urlencoded or multipart body (loopj sends multipart when a File is put). */
	private static Req read(HttpExchange ex) throws IOException {
		Req r = new Req();
		r.host = ex.getRequestHeaders().getFirst("Host");
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		Matcher c = Pattern.compile("lazytoken=(\\d+)").matcher(cookie == null ? "" : cookie);
		r.cookieUser = c.find() ? c.group(1) : null;
		form(r, ex.getRequestURI().getRawQuery());
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Matcher b = Pattern.compile("multipart/form-data;.*boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
		if (b.find()) {
			multipart(r, body, b.group(1));
		} else {
			form(r, new String(body, StandardCharsets.UTF_8));
		}
		return r;
	}

	private static void form(Req r, String s) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				r.params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	private static void multipart(Req r, byte[] body, String boundary) {
		byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		Pattern name = Pattern.compile("; name=\"([^\"]*)\"");
		Pattern fileName = Pattern.compile("; filename=\"([^\"]*)\"");
		byte[] all = new byte[body.length + 2];
		all[0] = '\r';
		all[1] = '\n';
		System.arraycopy(body, 0, all, 2, body.length);
		body = all;
		int pos = indexOf(body, next, 0);
		while (pos >= 0) {
			int start = pos + next.length;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int end = headEnd < 0 ? -1 : indexOf(body, next, headEnd + 4);
			if (end < 0) {
				return;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, headEnd + 4, end);
			Matcher n = name.matcher(head);
			Matcher f = fileName.matcher(head);
			if (n.find()) {
				if (f.find()) {
					r.files.put(n.group(1), data);
					r.fileNames.put(n.group(1), f.group(1));
				} else {
					r.params.put(n.group(1), new String(data, StandardCharsets.UTF_8));
				}
			}
			pos = end;
		}
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
